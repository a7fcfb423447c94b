package app.util;

/**
 * String tests.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True for a string with at least one character; false for null or "".
     */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
