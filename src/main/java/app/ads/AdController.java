package app.ads;

/**
 * Builds the web addresses of network resources ("net:" names) and ad requests.
 */
public final class AdController {

    private AdController() {
    }

    /**
     * Joins a protocol and a path that begins with the host: ("http", "example.com/a.png") gives
     * "http://example.com/a.png".
     */
    public static String buildUrl(String protocol, String path) {
        return protocol + "://" + path;
    }
}
