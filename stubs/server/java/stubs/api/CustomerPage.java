package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the customer-service web page the project configuration names (customer.customerUrl,
 * base + "customer/chat"), which CustomerOnlineActivity opens: a plain page, no chat behind it, that
 * shows what the app passes in the query: the user (unionid, nickname) and the article asked about
 * (title, desc, picture, note, url; e.g. a template). Mounted on "/customer/"; other paths are 404.
 */
class CustomerPage implements HttpHandler {
    private final ApiServer server;

    CustomerPage(ApiServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            int status = 200;
            String html;
            if (exchange.getRequestURI().getPath().endsWith("/customer/chat")) {
                html = page(new ApiServer.Req(exchange, server.baseUrl()));
            } else {
                status = 404;
                html = "<!DOCTYPE html><html><body>not found</body></html>";
            }
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String page(ApiServer.Req req) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>在线客服</title></head><body>");
        String nickname = req.get("nickname");
        html.append("<p class=\"user\">您好，").append(nickname.isEmpty() ? "游客" : escape(nickname));
        if (!req.get("unionid").isEmpty()) {
            html.append(" (").append(escape(req.get("unionid"))).append(")");
        }
        html.append("</p>");
        if (!req.get("title").isEmpty()) {
            html.append("<div class=\"article\">");
            if (!req.get("picture").isEmpty()) {
                html.append("<img src=\"").append(escape(req.get("picture"))).append("\" width=\"80\">");
            }
            html.append("<h4>").append(escape(req.get("title"))).append("</h4>");
            html.append("<p>").append(escape(req.get("desc"))).append("</p>");
            if (!req.get("url").isEmpty()) {
                html.append("<a href=\"").append(escape(req.get("url"))).append("\">")
                        .append(escape(req.get("note").isEmpty() ? "查看" : req.get("note"))).append("</a>");
            }
            html.append("</div>");
        }
        html.append("<p>客服不在线，请留下您的问题，我们会尽快回复。</p></body></html>");
        return html.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
