/*
 * Maps count indices to evenly spaced floats from minValue to maxValue inclusive, renders them
 * with a fixed decimal count, and quantizes a float back to its index.
 */
package app.format;

import app.math.MathUtil;
import strutil.StringSink;
import strutil.TextUtils;

public class FloatRangePart extends CountedPart {

    public FloatRangePart(float minValue, float maxValue, int partCount, int decimalCount) {
        super(partCount);
        this.minValue = minValue;
        this.maxValue = maxValue;
        decimals = decimalCount;
    }

    private String formatFloat(float value) {
        return TextUtils.formatFloatDigits(value, decimals);
    }

    @Override public void appendTo(StringSink sink) {
        // The sink gets the digit and point characters rather than each value.
        sink.accept("0123456789.");
    }

    @Override public String valueAt(int index) {
        return formatFloat(floatAt(index));
    }

    @Override public float floatAt(int index) {
        // A count of 1 gives minValue and avoids dividing by zero.
        if (getCount() == 1) return minValue;
        // With min 0, max 1 and count 5, index 2 gives 0 + 2/4 * 1 = 0.5.
        return minValue + ((float)index)/(getCount() - 1) * (maxValue - minValue);
    }

    @Override public int indexOfFloat(float value) {
        return MathUtil.quantizeIndex(value, minValue, maxValue, getCount(), false);
    }

    private float minValue, maxValue;
    private final int decimals;
}
