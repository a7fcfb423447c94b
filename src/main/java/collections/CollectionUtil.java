package collections;

import ads.util.ObjectBlockList;

/**
 * Helpers for block lists.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * Sorts list[start .. end-1] into ascending natural order (for example shape ids by
     * String.compareTo). Equal elements keep their order. Every element in the range must be a
     * non-null Comparable of one type.
     */
    @SuppressWarnings("unchecked")
    public static void sort(ObjectBlockList list, int start, int end) {
        for (int i = start + 1; i < end; i++) {
            Comparable element = (Comparable) list.get(i);
            int j = i;
            while (j > start && element.compareTo(list.get(j - 1)) < 0) {
                j--;
            }
            if (j != i) {
                list.relocate(i, j);
            }
        }
    }
}
