package ads.util;

import java.util.Arrays;

/**
 * Growable list of floats, optionally grouped in blocks of blockSize values. Positions passed to
 * the methods count single values, except in getAt(block, offset).
 */
public class FloatBlockList extends AbstractBlockList {
    private float[] data;

    public FloatBlockList(int initialCapacity, int increment) {
        this(initialCapacity, increment, 1);
    }

    public FloatBlockList(int initialCapacity, int increment, int blockSize) {
        super(increment, blockSize);
        this.data = new float[initialCapacity];
    }

    @Override
    public final int capacity() {
        return data.length;
    }

    @Override
    protected final void reallocate(int newCapacity) {
        float[] newData = new float[newCapacity];
        System.arraycopy(data, 0, newData, 0, count);
        data = newData;
    }

    @Override
    protected final void clearRange(int start, int end) {
        Arrays.fill(data, start, end, 0.0F);
    }

    /**
     * The backing array. It may be longer than size(), and it is replaced when the list grows.
     */
    public final float[] getValues() {
        return data;
    }

    public final float get(int index) {
        return data[index];
    }

    /**
     * Value offset of block blockIndex.
     */
    public final float getAt(int blockIndex, int offset) {
        return data[blockIndex * blockSize + offset];
    }

    /**
     * Stores value at index, which must be below size().
     */
    public final void set(float value, int index) {
        data[index] = value;
    }

    /**
     * Appends length values of source from start.
     */
    public final void addAll(float[] source, int start, int length) {
        ensureCapacity(count + length);
        System.arraycopy(source, start, data, count, length);
        count += length;
    }

    /**
     * Inserts length values of source from start at index, shifting the later values up.
     */
    public final void insert(float[] source, int start, int length, int index) {
        ensureCapacity(count + length);
        System.arraycopy(data, index, data, index + length, count - index);
        System.arraycopy(source, start, data, index, length);
        count += length;
    }

    /**
     * Overwrites length values from index with the values of source from start.
     */
    public final void copyIn(float[] source, int start, int length, int index) {
        System.arraycopy(source, start, data, index, length);
    }

    /**
     * Moves the value at from to position to, shifting the values between by one.
     */
    public final void move(int from, int to) {
        float value = data[from];
        if (from < to) {
            System.arraycopy(data, from + 1, data, from, to - from);
        } else {
            System.arraycopy(data, to, data, to + 1, from - to);
        }
        data[to] = value;
    }
}
