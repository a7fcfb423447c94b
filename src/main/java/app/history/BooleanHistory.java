package app.history;

import app.ring.CircularIndex;

/**
 * The last capacity booleans added; once full, each add drops the oldest.
 */
public class BooleanHistory {

    private final boolean[] values;
    private final CircularIndex index;

    public BooleanHistory(int capacity) {
        values = new boolean[capacity];
        index = new CircularIndex(capacity);
    }

    public void add(boolean value) {
        values[index.claim()] = value;
    }

    public int capacity() {
        return index.getCapacity();
    }

    public int size() {
        return index.getSize();
    }

    /**
     * How many of the kept values are true.
     */
    public int countSet() {
        int count = 0;
        for (int i = 0, slot = index.getReadIndex(), n = index.getSize(); i < n; i++) {
            if (values[slot]) {
                count++;
            }
            if (++slot == values.length) {
                slot = 0;
            }
        }
        return count;
    }

    public void clear() {
        index.reset();
    }
}
