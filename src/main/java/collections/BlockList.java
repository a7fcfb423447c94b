package collections;

/**
 * A sized list; every block list of ads.util is one.
 */
public interface BlockList {
    int size();
}
