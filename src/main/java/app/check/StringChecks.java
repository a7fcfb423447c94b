package app.check;

/**
 * Adds no members; AppEngine names it beside StringAcceptor.
 */
public abstract class StringChecks {
}
