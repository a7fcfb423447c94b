package app.check;

/**
 * The type of objects that take strings from the platform; AppEngine is one.
 */
public interface StringAcceptor {
    /**
     * Tells whether the platform can open the given URI.
     */
    boolean isValidUri(String uri);
}
