package u9;

/**
 * Stand-in for the consent SDK's form error (named u9.e_2 by its callers), which no package
 * registry serves: why consent could not be updated or asked for.
 */
public final class e_2 {

    /** The consent service could not be reached. */
    public static final int INTERNET_ERROR = 2;

    private final int errorCode;
    private final String message;

    e_2(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
