package ads.util;

/**
 * The ints from first to last inclusive: IntRange(20, 39) holds 20 values, and IntRange(2) the
 * single value 2.
 */
public class IntRange implements IntSequence {
    private final int first;
    private final int last;

    public IntRange(int value) {
        this(value, value);
    }

    public IntRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public final int size() {
        return last - first + 1;
    }

    @Override
    public final int get(int index) {
        return first + index;
    }
}
