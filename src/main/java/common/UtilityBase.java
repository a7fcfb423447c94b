package common;

/**
 * Adds no members, so it serves only as the type of static helper classes such as ClassChecker.
 */
public abstract class UtilityBase {
}
