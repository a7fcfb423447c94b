package ads.util;

import collections.BlockList;

/**
 * Base of the growable array lists. Elements are stored in blocks of blockSize values, so a list
 * of pairs has block size 2 and size() counts single values, not blocks. When the storage is full
 * it grows by the increment, or doubles when the increment is not positive.
 */
public abstract class AbstractBlockList implements BlockList {
    /** Number of values in use, counted in single values rather than blocks. */
    protected int count;
    protected int increment;
    protected final int blockSize;

    protected AbstractBlockList(int increment, int blockSize) {
        this.increment = increment;
        this.blockSize = blockSize;
    }

    @Override
    public final int size() {
        return count;
    }

    public final int getBlockSize() {
        return blockSize;
    }

    /**
     * The number of whole blocks; for a block size of 1 this is size().
     */
    public final int getBlockCount() {
        return count / blockSize;
    }

    public final int getIncrement() {
        return increment;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    /**
     * The number of values the storage holds before it has to grow.
     */
    public abstract int capacity();

    /**
     * Replaces the storage with one of the given capacity, keeping the first count values.
     */
    protected abstract void reallocate(int newCapacity);

    public final void ensureCapacity(int minCapacity) {
        int capacity = capacity();
        if (minCapacity > capacity) {
            int grown = increment > 0 ? capacity + increment : capacity * 2;
            reallocate(Math.max(grown, minCapacity));
        }
    }

    /**
     * Shrinks the storage to size(), so the backing array holds exactly the values in use.
     */
    public final void trimToSize() {
        if (capacity() > count) {
            reallocate(count);
        }
    }

    /**
     * Grows or shrinks the list to newSize values. New values are zero or null.
     */
    public void setSize(int newSize) {
        ensureCapacity(newSize);
        if (newSize < count) {
            clearRange(newSize, count);
        }
        count = newSize;
    }

    /**
     * Grows the list to at least minSize values; a larger list is left as it is.
     */
    public final void ensureSize(int minSize) {
        if (count < minSize) {
            setSize(minSize);
        }
    }

    public void clear() {
        clearRange(0, count);
        count = 0;
    }

    /**
     * Resets the values from start up to end, which lie beyond the size afterwards.
     */
    protected abstract void clearRange(int start, int end);
}
