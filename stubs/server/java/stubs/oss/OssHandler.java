/*
 * Serves path-style object storage requests from a directory: handle strips the mounted context
 * path and splits the rest into bucket and key, then sends GET and HEAD to read and every other
 * method to write. read and write hold the handler's lock while they touch an object file and its
 * properties file, so puts and appends through one handler don't interleave.
 */
package stubs.oss;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Stands in for Alibaba OSS, the object storage the app reaches through the OSS Android SDK
 * (cc.norsavio.obslib.utils.AliOssUtils) and through public object urls (token base url + key,
 * the project configuration's obs base urls). Path-style requests under the context it is mounted
 * on (e.g. "/oss/"): "/oss/<bucket>/<key>".
 *   PUT                         PutObject: stores the body (a Normal object)
 *   POST ?append&position=N     AppendObject: N must be the object's length (0 makes it); answers
 *                               x-oss-next-append-position; 409 PositionNotEqualToLength or
 *                               ObjectNotAppendable otherwise
 *   GET (Range: bytes=a-b|a-)   GetObject: 200 or 206 with Content-Range; an unsatisfiable range
 *                               is ignored (the whole object, 200), as OSS does by default
 *   HEAD                        HeadObject: the headers of GET without a body
 * Answers carry ETag (MD5), x-oss-request-id, Content-Length, x-oss-object-type and, for
 * appendable objects, x-oss-next-append-position; errors are OSS's XML (NoSuchKey 404 ...). No
 * x-oss-hash-crc64ecma: the app's client has CRC-64 checks off. Reads are public, as the app's public
 * urls need.
 * Objects live on disk: dir/<bucket>/<key>, their type and content type in dir/.meta/<bucket>/<key>.
 */
public class OssHandler implements HttpHandler {
    private final File dir;
    boolean verbose;

    public OssHandler(File dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String rest = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            rest = rest.startsWith("/") ? rest.substring(1) : rest;
            int slash = rest.indexOf('/');
            String bucket = slash < 0 ? rest : rest.substring(0, slash);
            String key = slash < 0 ? "" : rest.substring(slash + 1);
            if (verbose) {
                System.out.println(method + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Range"));
            }
            // Requests are served without checking any signature or credentials, for writes as
            // well as reads; OSS rejects unsigned writes to a private bucket.
            if (method.equals("GET") || method.equals("HEAD")) {
                read(exchange, new File(new File(dir, bucket), key), new File(new File(dir, ".meta/" + bucket), key));
            } else {
                write(exchange, new File(new File(dir, bucket), key), new File(new File(dir, ".meta/" + bucket), key));
            }
        }
    }

    private void read(HttpExchange exchange, File file, File metaFile) throws IOException {
        byte[] data;
        Properties meta;
        synchronized (this) {
            if (!file.isFile()) {
                // A missing bucket also answers NoSuchKey here, where OSS answers NoSuchBucket.
                error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            data = Files.readAllBytes(file.toPath());
            meta = meta(metaFile);
        }
        Headers headers = exchange.getResponseHeaders();
        objectHeaders(headers, data, meta);
        headers.set("Last-Modified", httpDate(file.lastModified()));
        headers.set("Accept-Ranges", "bytes");
        long[] range = range(exchange.getRequestHeaders().getFirst("Range"), data.length);
        int status = 200;
        int start = 0;
        int length = data.length;
        if (range != null) {
            status = 206;
            start = (int) range[0];
            length = (int) (range[1] - range[0] + 1);
            headers.set("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + data.length);
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            headers.set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, start, length);
        }
    }

    private void write(HttpExchange exchange, File file, File metaFile) throws IOException {
        byte[] body;
        // A Content-MD5 request header is not checked against the body, whereas OSS rejects a
        // mismatch with InvalidDigest.
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Headers headers = exchange.getResponseHeaders();
        synchronized (this) {
            Properties meta = meta(metaFile);
            // Every method other than PUT is taken as an append, so a DELETE or a POST without a
            // position gets 400 InvalidArgument; OSS has its own operations, such as DeleteObject,
            // for these.
            if (exchange.getRequestMethod().equals("PUT")) {
                file.getParentFile().mkdirs();
                File temp = new File(file.getParentFile(), "." + file.getName() + ".part");
                Files.write(temp.toPath(), body);
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                meta.setProperty("type", "Normal");
            } else {
                long length = file.isFile() ? file.length() : 0;
                long position;
                try {
                    position = Long.parseLong(StsTokenHandler.query(exchange.getRequestURI().getRawQuery(), "position"));
                } catch (NumberFormatException | NullPointerException e) {
                    error(exchange, 400, "InvalidArgument", "The position of append is not valid.");
                    return;
                }
                if (file.isFile() && !"Appendable".equals(meta.getProperty("type"))) {
                    error(exchange, 409, "ObjectNotAppendable", "The object is not appendable.");
                    return;
                }
                if (position != length) {
                    headers.set("x-oss-next-append-position", String.valueOf(length));
                    error(exchange, 409, "PositionNotEqualToLength", "Position is not equal to file length.");
                    return;
                }
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    out.write(body);
                }
                meta.setProperty("type", "Appendable");
            }
            if (contentType != null && (exchange.getRequestMethod().equals("PUT") || !meta.containsKey("contentType"))) {
                meta.setProperty("contentType", contentType);
            }
            metaFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(metaFile)) {
                meta.store(out, null);
            }
            byte[] data = Files.readAllBytes(file.toPath());
            headers.set("ETag", etag(data));
            if ("Appendable".equals(meta.getProperty("type"))) {
                headers.set("x-oss-next-append-position", String.valueOf(data.length));
            }
        }
        headers.set("x-oss-request-id", StsTokenHandler.random(24));
        exchange.sendResponseHeaders(200, -1);
    }

    private static Properties meta(File metaFile) throws IOException {
        Properties meta = new Properties();
        if (metaFile.isFile()) {
            try (FileInputStream in = new FileInputStream(metaFile)) {
                meta.load(in);
            }
        }
        return meta;
    }

    private static void objectHeaders(Headers headers, byte[] data, Properties meta) {
        String type = meta.getProperty("type", "Normal");
        headers.set("Content-Type", meta.getProperty("contentType", "application/octet-stream"));
        headers.set("ETag", etag(data));
        headers.set("x-oss-object-type", type);
        if (type.equals("Appendable")) {
            headers.set("x-oss-next-append-position", String.valueOf(data.length));
        }
        headers.set("x-oss-request-id", StsTokenHandler.random(24));
    }

    /** {start, end} of a "bytes=a-b", "bytes=a-" or "bytes=-n" range, or null for the whole object. */
    static long[] range(String header, long size) {
        if (header == null || !header.startsWith("bytes=") || header.contains(",") || size == 0) {
            return null;
        }
        String spec = header.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            if (first.isEmpty()) {
                long count = last.isEmpty() ? 0 : Long.parseLong(last);
                return count <= 0 ? null : new long[]{Math.max(0, size - count), size - 1};
            }
            long start = Long.parseLong(first);
            long end = last.isEmpty() ? size - 1 : Math.min(Long.parseLong(last), size - 1);
            return start >= size || start > end ? null : new long[]{start, end};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        String requestId = StsTokenHandler.random(24);
        Headers headers = exchange.getResponseHeaders();
        headers.set("x-oss-request-id", requestId);
        headers.set("Content-Type", "application/xml");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>"
                + exchange.getRequestHeaders().getFirst("Host") + "</HostId>\n</Error>\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String etag(byte[] data) {
        try {
            return "\"" + String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }
}
