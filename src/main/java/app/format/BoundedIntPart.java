/*
 * Builds a BoundedPart whose range child is an IntRangePart from minValue to maxValue, with min as
 * the format text and an optional tail part after it. Every constructor ends up at the FormatPart
 * one.
 */
package app.format;

public class BoundedIntPart extends BoundedPart {

    public BoundedIntPart(String min, int minValue, int maxValue) {
        this(min, minValue, maxValue, null);
    }

    public BoundedIntPart(String min, int minValue, int maxValue, int count) {
        this(min, minValue, maxValue, count, null);
    }

    public BoundedIntPart(String min, int minValue, int maxValue,
                          int count, FormatPart tail) {
        this(new LiteralPart(min), minValue, maxValue, count, tail);
    }

    public BoundedIntPart(String min, int minValue, int maxValue,
                         FormatPart tail) {
        // By default there is one step per integer: minValue 1 and maxValue 5 give a count of 5,
        // so the values are 1 through 5.
        this(min, minValue, maxValue, maxValue - minValue + 1, tail);
    }

    public BoundedIntPart(FormatPart min, int minValue, int maxValue,
                          int count, FormatPart tail) {
        super(min, new IntRangePart(minValue, maxValue, count), tail);
    }
}
