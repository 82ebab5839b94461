package stubs.oss;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for Alibaba OSS and the storage token calls of the app's API, on its own: a small HTTP
 * server on 127.0.0.1 with OssHandler under "/oss/" (objects kept in a folder) and StsTokenHandler
 * under "/api/obs/". The app reaches it through -Dnorsavio.server=baseUrl() (tests), or, with the
 * API stand-in, both handlers are mounted on that server.
 * Start: mvn -q test-compile exec:exec@oss [-Doss.port=8867 -Doss.dir=target/oss-data], or
 * OssServer.start(port, dir) in a test (port 0 = a free port).
 */
public class OssServer {
    private final HttpServer http;
    private final ExecutorService executor;
    final OssHandler oss;

    private OssServer(int port, File dir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "oss-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        oss = new OssHandler(dir);
        http.createContext("/oss/", oss);
        http.createContext("/api/obs/", new StsTokenHandler());
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) keeping its objects in dir. */
    public static OssServer start(int port, File dir) throws IOException {
        dir.mkdirs();
        OssServer server = new OssServer(port, dir);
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

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8867"));
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("dir", "target/oss-data"));
        OssServer server = start(port, dir);
        server.oss.verbose = true;
        System.out.println("OSS stand-in at " + server.baseUrl() + "oss/ (objects in " + dir.getAbsolutePath()
                + "), tokens at " + server.baseUrl() + "api/obs/ (app: -Dnorsavio.server=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
