package ads.sort;

/**
 * A collection sorted through its indices: the sorter compares and swaps entries by index, so
 * parallel arrays can be kept in step.
 */
public interface IndexedSortable {

	/**
	 * Compares the entries at i and j, with the results of ComparisonUtil: 1 when i comes
	 * before j, 2 when it comes after, 0 when they are equal.
	 */
	public int compare(int i, int j);

	public void swap(int i, int j);

}
