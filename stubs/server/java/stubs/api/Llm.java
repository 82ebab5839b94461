package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the LLM behind AI generation (the project configuration's llm block points its
 * baseUrl at base + "llm/"); a plain stand-in, not a model. Mount it on "/llm/".
 *   POST .../outline (form: model, desc = a topic, text = a reference text, optionally starting with
 *   "【title】\n", language = "英文" for English) -> 200 text/event-stream: the Markdown outline the slide
 *   editor reads (# title, ## section, - key: value), one line per event as data {"content": line},
 *   then data [DONE]. The title and sections are taken from the request: the topic (or the text's
 *   【title】 or first sentence) is the title; each sentence of the text becomes a section, or without
 *   a text the sections are made from the topic. Neither desc nor text: 400.
 */
class Llm implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            ApiServer.Req req = new ApiServer.Req(exchange, "");
            String desc = req.get("desc");
            String text = req.get("text");
            int status = !exchange.getRequestURI().getPath().endsWith("/outline") ? 404 : desc.isEmpty() && text.isEmpty() ? 400 : 200;
            if (status != 200) {
                byte[] body = ApiServer.GSON.toJson(status == 404 ? ApiServer.fail(404, "not found")
                        : ApiServer.fail(40001, "缺少主题")).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            for (String line : outline(desc, text, "英文".equals(req.get("language")))) {
                send(out, ApiServer.GSON.toJson(ApiServer.one("content", line + "\n")));
            }
            send(out, "[DONE]");
            out.close();
        }
    }

    private static void send(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The outline's lines, built from the topic and the text. */
    static List<String> outline(String desc, String text, boolean english) {
        String head = "";
        String body = text;
        if (text.startsWith("【") && text.indexOf('】') > 0) {
            head = text.substring(1, text.indexOf('】')).trim();
            body = text.substring(text.indexOf('】') + 1);
        }
        List<String> sentences = new ArrayList<>();
        for (String sentence : body.split("[。！？!?；;\\n]+")) {
            if (!sentence.trim().isEmpty() && sentences.size() < 6) {
                sentences.add(sentence.trim());
            }
        }
        String topic = !desc.isEmpty() ? desc : !head.isEmpty() ? head : cut(sentences.get(0), 20);
        List<String> lines = new ArrayList<>();
        lines.add("# " + topic);
        if (!sentences.isEmpty()) {
            for (String sentence : sentences) {
                lines.add("## " + cut(sentence, 16));
                lines.add((english ? "- Point: " : "- 要点: ") + sentence);
            }
            return lines;
        }
        String[] sections = english
                ? new String[]{"Background of %s", "Current State of %s", "Key Actions for %s", "Outlook for %s"}
                : new String[]{"%s的背景", "%s的现状", "%s的关键举措", "%s的未来展望"};
        for (String section : sections) {
            String title = String.format(section, topic);
            lines.add("## " + title);
            lines.add(english ? "- Question: what " + title + " has to answer" : "- 问题: " + title + "要回答什么");
            lines.add(english ? "- Detail: " + title + " in practice" : "- 说明: 结合实际展开" + title);
        }
        return lines;
    }

    private static String cut(String text, int max) {
        return text.length() > max ? text.substring(0, max) : text;
    }
}
