package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the kdoc web office (a remote service, not rebuilt): a plain page, no editor. Mounted
 * on the API server under "/kdoc/" (the project configuration's kdoc baseUrl):
 *   GET /kdoc/office?project=P&appid=A&docKey=K&name=N&type=T&url=U
 *       -> a page showing the document's name and type, a link to its file (U, the object the app
 *          uploaded to storage) and the links the app's WebView takes over (the configuration's
 *          intercepts: /kdoc/back, /kdoc/login); 400 when a parameter is missing, 403 for an appid
 *          other than ProjectInfo's ("local")
 * Anything else under /kdoc/ is 404.
 */
class KdocOffice implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            ApiServer.Req req = new ApiServer.Req(exchange, "");
            String base = req.base;
            int status = 200;
            String title;
            String body;
            if (!exchange.getRequestURI().getPath().equals("/kdoc/office")) {
                status = 404;
                title = "404";
                body = "<p>not found</p>";
            } else if (req.get("project").isEmpty() || req.get("name").isEmpty() || req.get("type").isEmpty() || req.get("url").isEmpty()) {
                status = 400;
                title = "参数错误";
                body = "<p>参数错误</p>";
            } else if (!req.get("appid").equals("local")) {
                status = 403;
                title = "应用未授权";
                body = "<p>应用未授权</p>";
            } else {
                String name = req.get("name");
                String type = req.get("type").toLowerCase();
                title = name;
                body = "<h3 id=\"name\">" + html(name) + "</h3>\n"
                        + "<p id=\"type\">" + typeName(type) + " (" + html(type) + ")</p>\n"
                        + "<p><a id=\"file\" href=\"" + html(req.get("url")) + "\">" + html(name + "." + type) + "</a></p>\n"
                        + "<p><a id=\"back\" href=\"" + base + "kdoc/back\">返回</a> <a id=\"login\" href=\"" + base + "kdoc/login\">登录</a></p>";
            }
            byte[] page = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title) + "</title></head>\n<body>\n"
                    + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        }
    }

    static String typeName(String type) {
        if (type.startsWith("doc")) {
            return "文字文档";
        } else if (type.startsWith("xls")) {
            return "表格";
        } else if (type.startsWith("ppt")) {
            return "演示";
        } else if (type.equals("pdf")) {
            return "PDF";
        }
        return "文件";
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
