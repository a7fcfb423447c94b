/*
 * Maps count indices to integers spread evenly from minValue to maxValue inclusive, formats them
 * as decimal text, and quantizes an int back to its index.
 */
package app.format;

import app.math.MathUtil;
import strutil.StringSink;

public class IntRangePart extends CountedPart {

    public IntRangePart(int minValue, int maxValue, int partCount) {
        super(partCount);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override public void appendTo(StringSink sink) {
        sink.accept("0123456789");
    }

    @Override public String valueAt(int index) {
        return formatInt(intValueAt(index));
    }

    // Long arithmetic keeps the product from overflowing.
    @Override public int intValueAt(int index) {
        int count = getCount();
        // With min 0, max 10 and count 3, index 1 gives 10/2 = 5. With count 4 it gives 10/3,
        // which truncates to 3.
        return (count == 1)
                ? minValue
                : (int)(minValue + ((((long)index) * (maxValue - minValue))/(count - 1)));
    }

        @Override public int indexOfInt(int value) {
            return MathUtil.quantizeIndex(value, minValue, maxValue, getCount(), false);
    }

    /**
     * Subclasses can override this to change how each integer is rendered.
     */
    protected String formatInt(int value) {
        return Integer.toString(value);
    }

    private int minValue, maxValue;
}
