package ads.util;

/**
 * Told when two entries of an indexed store exchange places, so parallel data can follow.
 */
public interface IndexSwapper {
    void swap(int i, int j);
}
