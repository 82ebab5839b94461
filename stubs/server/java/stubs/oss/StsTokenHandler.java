package stubs.oss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the app API's storage token calls (the Alibaba STS service behind them, and the
 * Huawei OBS token), answering cc.norsavio.obslib.api.ObsAskService:
 *   GET .../sts/token?kind=K     -> {"stateCode":0,"msg":"ok","data":{accessKeyId, accessKeySecret,
 *                                   securityToken, expiration, endpoint, bucket, baseUrl}}
 *   GET .../huawei/token?kind=K  -> {"stateCode":0,"msg":"ok","data":{expiration,
 *                                   backups:{baseUrl}, history:{baseUrl}}}
 * Mount it on "/api/obs/". Each call makes a fresh token that lives LIFETIME_SECONDS. The storage is the OssHandler
 * under "/oss/" of the server the client reached (its Host header): endpoint http://host/oss,
 * bucket = the kind in OSS's bucket alphabet ("img.base64" -> "img-base64"), baseUrl the bucket's
 * public url.
 */
public class StsTokenHandler implements HttpHandler {
    public static final long LIFETIME_SECONDS = 15 * 60;
    public static final String OSS_PATH = "/oss";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String kind = query(exchange.getRequestURI().getRawQuery(), "kind");
            kind = kind == null ? "" : kind.trim();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String endpoint = "http://" + (host == null ? exchange.getLocalAddress().getHostString() + ":"
                    + exchange.getLocalAddress().getPort() : host) + OSS_PATH;
            String expiration = iso(System.currentTimeMillis() + LIFETIME_SECONDS * 1000);
            Map<String, Object> answer = new LinkedHashMap<>();
            Map<String, Object> data = new LinkedHashMap<>();
            int status = 200;
            if (kind.isEmpty()) {
                answer.put("stateCode", 40001);
                answer.put("msg", "kind is missing");
            } else if (path.endsWith("/sts/token")) {
                String bucket = bucketOf(kind);
                data.put("accessKeyId", "STS." + random(12));
                data.put("accessKeySecret", random(20));
                data.put("securityToken", "STS." + random(24));
                data.put("expiration", expiration);
                data.put("endpoint", endpoint);
                data.put("bucket", bucket);
                data.put("baseUrl", endpoint + "/" + bucket + "/");
            } else if (path.endsWith("/huawei/token")) {
                data.put("expiration", expiration);
                data.put("backups", Map.of("baseUrl", endpoint + "/backups/"));
                data.put("history", Map.of("baseUrl", endpoint + "/history/"));
            } else {
                status = 404;
                answer.put("stateCode", 404);
                answer.put("msg", "not found: " + path);
            }
            if (!data.isEmpty()) {
                answer.put("stateCode", 0);
                answer.put("msg", "ok");
                answer.put("data", data);
            }
            byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A kind as a bucket name: lower-case letters, digits and dashes. */
    public static String bucketOf(String kind) {
        return kind.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9-]", "-");
    }

    static String random(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A query parameter: "" when it has no value, null when it is absent. */
    static String query(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
