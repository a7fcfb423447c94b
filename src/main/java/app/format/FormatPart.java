/*
 * Base for a sequence of size() strings read by index. Subclasses supply valueAt and size and may
 * override the numeric accessors, which default to 0 for values and -1 for index lookups. The
 * StringTable context is passed in by IntPart, while the other parts shown pass null.
 */
package app.format;

import app.resid.StringTable;
import strutil.StringSink;

public abstract class FormatPart {

    /**
     * These are shared single-value LiteralPart instances.
     */
    public static final FormatPart EMPTY = new LiteralPart("");
    public static final FormatPart SPACE = new LiteralPart(" ");
    public static final FormatPart NEWLINE = new LiteralPart("\n");

    public static final FormatPart DIGITS = new LiteralPart("0123456789");

    /**
     * Sums the sizes of the given parts, which CompositePart uses for its length.
     */
    public static int totalCount(FormatPart[] parts) {
        int total = 0;
        for (int i = 0; i < parts.length; i++)
            total += parts[i].size();
        return total;
    }

    public FormatPart(StringTable stringTable) {
        context = stringTable;
    }

    public void appendTo(StringSink sink) {
        // By default each value is sent to the sink in index order.
        int count = size();
        for (int i = 0; i < count; i++)
            sink.accept(valueAt(i));
    }

    public void appendAt(StringBuffer buffer, int index) {
        buffer.append(valueAt(index));
    }

    public abstract String valueAt(int index);

    public float floatAt(int index) {
        return 0;
    }

    public int intValueAt(int index) {
        return 0;
    }

    public int indexOfFloat(float value) {
        return -1;
    }

    public int indexOfInt(int value) {
        return -1;
    }

    public abstract int size();

    @Override public final String toString() {
        // Only the first value is used.
        return valueAt(0);
    }

    protected final StringTable context;
}
