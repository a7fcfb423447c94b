package uri;

/**
 * Builds app links such as "fb://profile/1234".
 */
public abstract class UriBuilder {

    /**
     * scheme + "://" + path, e.g. ("fb", "profile/1234") gives "fb://profile/1234".
     */
    public static String build(String scheme, String path) {
        return scheme + "://" + path;
    }
}
