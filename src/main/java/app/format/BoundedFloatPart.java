/*
 * Builds a BoundedPart whose range child is a FloatRangePart of count evenly spaced values from
 * minValue to maxValue, with min as the format text in front and an optional tail part after it.
 * The String constructors wrap min in a LiteralPart, and every constructor ends up at the
 * FormatPart one.
 */
package app.format;

public class BoundedFloatPart extends BoundedPart {

    public BoundedFloatPart(String min, float minValue, float maxValue,
                            int count) {
        // The null resolves to the FormatPart overload, so this is the same as having no tail.
        this(min, minValue, maxValue, count, null);
    }

    public BoundedFloatPart(String min, float minValue, float maxValue,
                            int count, int decimals) {
        this(min, minValue, maxValue, count, decimals, null);
    }

    public BoundedFloatPart(String min, float minValue, float maxValue,
                            int count, int decimals, FormatPart tail) {
        this(new LiteralPart(min), minValue, maxValue, count, decimals, tail);
    }

    public BoundedFloatPart(String min, float minValue, float maxValue,
                            int count, FormatPart tail) {
        // With no decimals given, -1 is passed on, and FloatRangePart hands it to
        // TextUtils.formatFloatDigits.
        this(min, minValue, maxValue, count, -1, tail);
    }

    public BoundedFloatPart(FormatPart min, float minValue, float maxValue,
                            int count, int decimals, FormatPart tail) {
        super(min, new FloatRangePart(minValue, maxValue, count, decimals), tail);
    }
}
