package ads.util;

import ads.sort.Copyable;

import java.util.Arrays;

/**
 * Growable list of ints, optionally grouped in blocks (rows) of blockSize values: getAt(block,
 * offset) reads one value of a row, and sort orders the rows by their first value.
 */
public class IntBlockList extends AbstractBlockList implements Copyable {
    private int[] data;

    public IntBlockList(int initialCapacity, int increment) {
        this(initialCapacity, increment, 1);
    }

    public IntBlockList(int initialCapacity, int increment, int blockSize) {
        super(increment, blockSize);
        this.data = new int[initialCapacity];
    }

    /**
     * A copy of source with the same capacity, increment and block size.
     */
    public IntBlockList(IntBlockList source) {
        super(source.increment, source.blockSize);
        this.data = source.data.clone();
        this.count = source.count;
    }

    @Override
    public final int capacity() {
        return data.length;
    }

    @Override
    protected final void reallocate(int newCapacity) {
        int[] newData = new int[newCapacity];
        System.arraycopy(data, 0, newData, 0, count);
        data = newData;
    }

    @Override
    protected final void clearRange(int start, int end) {
        Arrays.fill(data, start, end, 0);
    }

    /**
     * The backing array. It may be longer than size(), and it is replaced when the list grows.
     */
    public final int[] getData() {
        return data;
    }

    public final int get(int index) {
        return data[index];
    }

    /** Same as get(int). */
    public final int getAt(int index) {
        return data[index];
    }

    /**
     * Value offset of block blockIndex.
     */
    public final int getAt(int blockIndex, int offset) {
        return data[blockIndex * blockSize + offset];
    }

    public final int firstElement() {
        return data[0];
    }

    /** Same as firstElement(). */
    public final int first() {
        return data[0];
    }

    /**
     * Stores value at index, which must be below size().
     */
    public final void setAt(int value, int index) {
        data[index] = value;
    }

    /**
     * Stores value at offset of block blockIndex.
     */
    public final void setAt(int value, int blockIndex, int offset) {
        data[blockIndex * blockSize + offset] = value;
    }

    public final void add(int value) {
        ensureCapacity(count + 1);
        data[count++] = value;
    }

    public final void addAll(int[] values) {
        appendRange(values, 0, values.length);
    }

    public final void addAll(IntBlockList list) {
        appendRange(list.data, 0, list.count);
    }

    /**
     * Appends length values of source from start.
     */
    public final void appendRange(int[] source, int start, int length) {
        ensureCapacity(count + length);
        System.arraycopy(source, start, data, count, length);
        count += length;
    }

    /**
     * Appends length values of list from start.
     */
    public final void addFrom(IntBlockList list, int start, int length) {
        appendRange(list.data, start, length);
    }

    /**
     * Appends the values of after that before does not contain.
     */
    public final void addDifference(IntBlockList before, IntBlockList after) {
        for (int i = 0; i < after.count; i++) {
            int value = after.data[i];
            if (!before.contains(value)) {
                add(value);
            }
        }
    }

    /**
     * Inserts value before the first larger value, so an ascending list stays ascending.
     */
    public final void addSorted(int value) {
        int index = 0;
        while (index < count && data[index] <= value) {
            index++;
        }
        ensureCapacity(count + 1);
        System.arraycopy(data, index, data, index + 1, count - index);
        data[index] = value;
        count++;
    }

    /**
     * Inserts length values at index: first, first + step, first + 2 * step and so on.
     */
    public final void addSequence(int index, int length, int first, int step) {
        ensureCapacity(count + length);
        System.arraycopy(data, index, data, index + length, count - index);
        count += length;
        fillRange(index, length, first, step);
    }

    /**
     * Writes length values from index: first, first + step and so on. The list grows to hold
     * them when needed.
     */
    public final void fillRange(int index, int length, int first, int step) {
        ensureSize(index + length);
        int value = first;
        for (int i = index; i < index + length; i++) {
            data[i] = value;
            value += step;
        }
    }

    public final int indexOf(int value) {
        return ArrayOps.indexOfIntRange(data, value, 0, count);
    }

    public final boolean contains(int value) {
        return indexOf(value) != -1;
    }

    public final boolean hasDuplicates() {
        for (int i = 1; i < count; i++) {
            if (ArrayOps.indexOfIntRange(data, data[i], 0, i) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The smallest value, or 0 for an empty list.
     */
    public final int minIndex() {
        if (count == 0) {
            return 0;
        }
        int min = data[0];
        for (int i = 1; i < count; i++) {
            min = Math.min(min, data[i]);
        }
        return min;
    }

    /**
     * Removes the value at index and shifts the later values down.
     */
    public final int removeAt(int index) {
        int removed = data[index];
        count--;
        System.arraycopy(data, index + 1, data, index, count - index);
        data[count] = 0;
        return removed;
    }

    /**
     * Removes the first occurrence of value. Returns false when the list does not hold it.
     */
    public final boolean remove(int value) {
        int index = indexOf(value);
        if (index == -1) {
            return false;
        }
        removeAt(index);
        return true;
    }

    /**
     * Sorts the blocks in ascending order of their first value; equal blocks keep their order.
     */
    public final void sort() {
        if (blockSize == 1) {
            Arrays.sort(data, 0, count);
            return;
        }
        int[] block = new int[blockSize];
        for (int i = blockSize; i < count; i += blockSize) {
            System.arraycopy(data, i, block, 0, blockSize);
            int j = i;
            while (j > 0 && data[j - blockSize] > block[0]) {
                System.arraycopy(data, j - blockSize, data, j, blockSize);
                j -= blockSize;
            }
            System.arraycopy(block, 0, data, j, blockSize);
        }
    }

    /**
     * Copies the values into target, which must hold at least size() values.
     */
    public final void copyTo(int[] target) {
        System.arraycopy(data, 0, target, 0, count);
    }

    /**
     * A new array holding exactly the values.
     */
    public final int[] toArray() {
        return Arrays.copyOf(data, count);
    }

    @Override
    public Object copy() {
        return new IntBlockList(this);
    }
}
