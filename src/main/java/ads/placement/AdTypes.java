/*
 * Static helpers that classify the format codes 1610 to 1613 and map privacy strings to small
 * integers.
 */
package ads.placement;

public abstract class AdTypes {

    public static boolean isVideo(int subType, int type) {
        // The type argument is ignored.
        return subType == 1610 || subType == 1611;
    }

    public static boolean isFullScreen(int format) {
        return format == 1612 ||
                format == 1610 ||
                format == 1611;
    }

    /**
     * Any other string, including null, gives 0.
     */
    public static int parsePrivacyStatus(String value) {
        if ("PrivacyStatusNonPersonalized".equals(value)) {
            return 1;
        }

        if ("PrivacyStatusPersonalized".equals(value)) {
            return 2;
        }

        return 0;
    }

}
