package app.util;

/**
 * Sorts key arrays in place and reports every exchange to a Swappable, so values kept in a
 * parallel array end up beside their keys.
 */
public final class Sorter {
    private Sorter() {
    }

    /**
     * Sorts keys[0 .. count-1] into ascending order.
     */
    public static void sort(short[] keys, int count, Swappable swapper) {
        sortRange(keys, 0, count - 1, swapper);
    }

    private static void sortRange(short[] keys, int low, int high, Swappable swapper) {
        while (low < high) {
            // Lomuto partition around the middle key, which is moved to the end first.
            exchange(keys, (low + high) >>> 1, high, swapper);
            short pivot = keys[high];
            int store = low;
            for (int i = low; i < high; i++) {
                if (keys[i] < pivot) {
                    exchange(keys, i, store, swapper);
                    store++;
                }
            }
            exchange(keys, store, high, swapper);
            // Recursing into the smaller part keeps the stack depth logarithmic.
            if (store - low < high - store) {
                sortRange(keys, low, store - 1, swapper);
                low = store + 1;
            } else {
                sortRange(keys, store + 1, high, swapper);
                high = store - 1;
            }
        }
    }

    private static void exchange(short[] keys, int a, int b, Swappable swapper) {
        if (a != b) {
            short key = keys[a];
            keys[a] = keys[b];
            keys[b] = key;
            swapper.swap(a, b);
        }
    }
}
