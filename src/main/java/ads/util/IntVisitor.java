package ads.util;

/**
 * Receives ints through setValue. Part sources extend it, so an option row showing a part can
 * be handed its current value.
 */
public interface IntVisitor extends IntVisitorHolder {
}
