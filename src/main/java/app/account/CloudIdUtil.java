package app.account;

import ads.util.ArrayOps;
import app.uri.UriUtil;

/**
 * Utility methods to translate between an account index and a cloud URI.
 */
public abstract class CloudIdUtil {

    /**
     * The parsed id is the index of a name's first character in this table, so "0" is the only id
     * it can yield.
     */
    private static final char[] DIGITS = {
        0x67
    };

    public static String parseId(final String id) {
        String fullTag = UriUtil.getBaseName(UriUtil.getPathNoRoot(id));
        // Only names exactly four characters long are accepted, the length buildId produces;
        // anything else returns null.
        if (4 == fullTag.length()) {
            char c = fullTag.charAt(0);
            int pos;
            if ((pos = ArrayOps.indexOfChar(DIGITS, c)) != -1) {
                return Integer.toString(pos);
            }
        }
        return null;
    }

    /**
     * Constructs a cloud URI whose name holds the first character of a suffix.
     * @param suffix the suffix
     * @return the cloud URI
     */
    public static String buildId(String suffix) {
        // From the template "0000", character 0 becomes DIGITS[0] and character 1 the first
        // character of suffix, while the last two stay '0'. An empty suffix throws
        // StringIndexOutOfBoundsException.
        StringBuffer sb = new StringBuffer("0000");
        sb.setCharAt(0, DIGITS[0]);
        char c = suffix.charAt(0);
        sb.setCharAt(1, c);
        return UriUtil.buildUri("cloud", sb.toString(), null);
    }

}
