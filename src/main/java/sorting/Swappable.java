package sorting;

/**
 * Exchanges two entries by index, for sorters that move parallel data along with the keys.
 */
public interface Swappable {
    void swap(int i, int j);
}
