/*
 * Holds longs in a backing array that can be longer than the list; count marks how many slots are
 * in use, and reallocate, clearRange and capacity serve the inherited growth and clearing logic.
 */
package ads.util;

import java.util.Arrays;

/**
 * Growable list of longs.
 */
public class LongBlockList extends AbstractBlockList {
    private long[] data;

    public LongBlockList(int initialCapacity, int increment) {
        // Block size 1 makes every position a single value.
        super(increment, 1);
        this.data = new long[initialCapacity];
    }

    @Override
    public final int capacity() {
        return data.length;
    }

    @Override
    protected final void reallocate(int newCapacity) {
        long[] newData = new long[newCapacity];
        // Only the count used values are copied; later slots start at zero.
        System.arraycopy(data, 0, newData, 0, count);
        data = newData;
    }

    @Override
    protected final void clearRange(int start, int end) {
        Arrays.fill(data, start, end, 0L);
    }

    public final long get(int index) {
        return data[index];
    }

    public final void add(long value) {
        ensureCapacity(count + 1);
        data[count++] = value;
    }

    /**
     * Removes the value at index and shifts the later values down.
     */
    public final long removeAt(int index) {
        long removed = data[index];
        count--;
        System.arraycopy(data, index + 1, data, index, count - index);
        // Zeroing the vacated last slot keeps every slot past size() at zero.
        data[count] = 0L;
        return removed;
    }
}
