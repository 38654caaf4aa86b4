package app.util;

/**
 * The one setting that points the app's outside servers at another host: with the system property
 * app.server (e.g. http://127.0.0.1:8080), https://HOST/PATH becomes http://127.0.0.1:8080/HOST/PATH.
 * Unset, URLs are used as written.
 */
public final class AppServer {
    private AppServer() {
    }

    public static String url(String url) {
        String server = System.getProperty("app.server");
        int scheme = url.indexOf("://");
        if (server == null || server.isEmpty() || scheme < 0) {
            return url;
        }
        return server.replaceAll("/+$", "") + "/" + url.substring(scheme + 3);
    }
}
