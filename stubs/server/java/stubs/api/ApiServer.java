package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.oss.OssHandler;
import stubs.oss.StsTokenHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's API server, which can't be reached: a small HTTP server on 127.0.0.1 that
 * answers the paths of cc.norsavio.lib.api.ApiAskService and cc.norsavio.baselib.api.BaseApiAskService
 * from state it keeps in memory. Paths are matched at the end of the request path, so any base url
 * path works. Answers are {"stateCode", "msg", "data"}; stateCode 0 = done, 60009 = login expired.
 * Start: mvn -q test-compile exec:exec@server (port 8866, or -Dport=...), or ApiServer.start(port)
 * in a test (port 0 = a free port); the app reaches it through -Dnorsavio.server=baseUrl().
 */
public class ApiServer {
    public static final int EXPIRED = 60009;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** An answer that is not found: HTTP 404. */
    static final Object NOT_FOUND = new Object();

    /** A web page answer (the cashier): sent as text/html; every other answer is JSON. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** A route's answer, computed from the request. */
    interface Route {
        Object answer(Req req);
    }

    /** One request: its parameters (query and form body together) and headers. */
    static class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final String token;
        final Headers headers;
        /** The base url as the client reached it (its Host header), so answered urls point back here. */
        final String base;

        Req(HttpExchange exchange, String serverBase) throws IOException {
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            token = exchange.getRequestHeaders().getFirst("token");
            headers = exchange.getRequestHeaders();
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = host == null || host.isEmpty() ? serverBase : "http://" + host + "/";
        }

        private void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** The parameter, trimmed; "" when absent. */
        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        long number(String key, long fallback) {
            try {
                return Long.parseLong(get(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private long nextReportId = 1;
    boolean verbose;

    final Accounts accounts = new Accounts();
    final CloudDocs docs = new CloudDocs(accounts);
    final Catalogue catalogue = new Catalogue(accounts);

    private ApiServer(int port, File storageDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // the storage stand-in and its token calls live on the same host: one setting points the app here
        http.createContext("/oss/", new OssHandler(storageDir));
        http.createContext("/api/obs/", new StsTokenHandler());
        // the kdoc web office stand-in: a plain page for the url KdocActivity builds
        http.createContext("/kdoc/", new KdocOffice());
        // the LLM of AI generation (the project configuration's llm baseUrl)
        http.createContext("/llm/", new Llm());
        accounts.routes(routes);
        docs.routes(routes);
        catalogue.routes(routes);
        routes.put("api/project/info", ProjectInfo::answer);
        routes.put("api/report/receive", this::report);
        // the customer-service page the project configuration names (customer.customerUrl)
        http.createContext("/customer/", new CustomerPage(this));
        catalogue.writeFiles(storageDir);
        ProjectInfo.writeFonts(storageDir);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port), its stored objects in a new temporary folder. */
    public static ApiServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("oss").toFile());
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) keeping stored objects in storageDir. */
    public static ApiServer start(int port, File storageDir) throws IOException {
        storageDir.mkdirs();
        ApiServer server = new ApiServer(port, storageDir);
        server.http.start();
        return server;
    }

    /** The base url, "http://127.0.0.1:port/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A copy of the reports received so far, oldest first (for tests). */
    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8866"));
        File dir = new File(args.length > 1 ? args[1] : "target/oss-data");
        ApiServer server = start(port, dir);
        server.verbose = true;
        System.out.println("API stand-in at " + server.baseUrl() + ", storage at " + server.baseUrl() + "oss/ (objects in "
                + dir.getAbsolutePath() + ") (app: -Dnorsavio.server=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Route route = null;
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (path.equals("/" + entry.getKey()) || path.endsWith("/" + entry.getKey())) {
                    route = entry.getValue();
                    break;
                }
            }
            int status = 200;
            Object answer;
            try {
                answer = route == null ? NOT_FOUND : answer(route, new Req(exchange, baseUrl()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = fail(500, String.valueOf(e));
            }
            if (answer == NOT_FOUND) {
                status = 404;
                answer = fail(404, "not found: " + path);
            }
            byte[] body = (answer instanceof Html ? ((Html) answer).text : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            }
            exchange.getResponseHeaders().set("Content-Type", answer instanceof Html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Routes run one at a time: the state is shared. */
    private synchronized Object answer(Route route, Req req) {
        return route.answer(req);
    }

    private Object report(Req req) {
        if (req.get("desc").isEmpty()) {
            return fail(40002, "请填写问题描述");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("id", nextReportId++);
        for (String key : new String[]{"desc", "contact", "contactNo", "project", "imgUrls"}) {
            report.put(key, req.get(key));
        }
        Accounts.User user = accounts.byToken(req.token);
        report.put("sys", req.headers.getFirst("sys"));
        report.put("unionid", user == null ? null : user.unionid);
        report.put("createTime", now());
        reports.add(report);
        System.out.println("[report] " + GSON.toJson(report));
        return ok("提交成功", one("id", report.get("id")));
    }

    // ---- answers and small helpers shared by the concerns ----

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("stateCode", 0);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> fail(int stateCode, String msg) {
        Map<String, Object> answer = ok(msg, null);
        answer.put("stateCode", stateCode);
        return answer;
    }

    static Map<String, Object> expired() {
        return fail(EXPIRED, "登录已过期，请重新登录");
    }

    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Reads a JSON resource next to this class. */
    static Map<String, Object> resource(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource stubs/api/" + name);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SMS code the server keeps for mobile (it logs it instead of sending it); null when none (for tests). */
    public synchronized String smsCode(String mobile) {
        return accounts.smsCode(mobile);
    }
}
