package sorting;

/**
 * Entries that a sorter orders through their indices.
 */
public interface IndexedSortable {
    /**
     * Compares the entries at i and j, with the results of ads.sort.ComparisonUtil: 1 when i
     * comes before j, 2 when it comes after, 0 when they are equal.
     */
    int compare(int i, int j);

    void swap(int i, int j);
}
