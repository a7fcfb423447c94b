package app.sorting;

import ads.sort.ComparisonUtil;
import ads.sort.Orderable;
import ads.util.ObjectBlockList;

/**
 * Sorts lists of Orderable elements.
 */
public final class ListSorter {
    private ListSorter() {
    }

    /**
     * Stable insertion sort: an element moves ahead of the ones before it while it passes
     * ComparisonUtil.matchesTest(element, other, testLevel) against them. Test level 1 (less)
     * gives ascending order under compareTo, 4 (greater) descending order. Every element must be
     * Orderable.
     */
    public static void sortList(int testLevel, ObjectBlockList list) {
        int size = list.size();
        for (int i = 1; i < size; i++) {
            Orderable element = (Orderable) list.get(i);
            int j = i;
            while (j > 0 && ComparisonUtil.matchesTest(element, (Orderable) list.get(j - 1), testLevel)) {
                j--;
            }
            if (j != i) {
                list.relocate(i, j);
            }
        }
    }
}
