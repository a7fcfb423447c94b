package x6;

/**
 * Stand-in for the AdMob SDK's ad error (named x6.a_2 by its callers), which no package registry
 * serves: the code of a failed load or show.
 */
public class a_2 {

    /** The request could not be served as made, e.g. it names no ad unit. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** The advert was already shown once. */
    public static final int ERROR_CODE_AD_REUSED = 2;

    private final int code;

    public a_2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
