package cc.norsavio.baselib.api;

import android.text.TextUtils;

/**
 * The one setting that points every API and storage host the app names at this machine: the
 * system property "norsavio.server" (e.g. http://127.0.0.1:8866). Unset, the app keeps its hosts.
 */
public class LocalServer {
    public static final String PROPERTY = "norsavio.server";

    /** The url with its scheme, host and port replaced by the local server's, when the setting is given. */
    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int path = url.indexOf('/', start + 3);
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return base + (path < 0 ? "/" : url.substring(path));
    }
}
