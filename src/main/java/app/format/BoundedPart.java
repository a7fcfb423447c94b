/*
 * Formats a value chosen by index, taken from a counted range that is optionally followed by a
 * tail part, into a format string. Child 0 holds the format text, child 1 the CountedPart range
 * and child 2, if present, the tail. Indices run across the range first and then the tail. valueAt
 * and appendAt render the text, floatAt and intValueAt return the numbers, and indexOfFloat and
 * indexOfInt map a number back to its index.
 */
package app.format;

import strutil.TextUtils;

public class BoundedPart extends CompositePart {

    public BoundedPart(FormatPart min, CountedPart count, FormatPart tail) {
        super((tail == null) ? (new FormatPart[]{ min, count })
                : (new FormatPart[]{ min, count, tail }));
    }

    // Indices past the range part fall through to the tail part.
    @Override public void appendAt(StringBuffer sb, int index) {
        // The two borrowed buffers are released together by popDepthBy(2) at the end, and only
        // after their contents have been copied into sb.
        StringBuffer format = TextUtils.borrowBuffer();
        StringBuffer arg = TextUtils.borrowBuffer();
        format.append(super.valueAt(0));
        FormatPart part = getRange();
        int count = part.size();
        // With a range of size 5, index 6 selects the tail at local index 1.
        if (index >= count) {
            part = getTail();
            index -= count;
        }
        arg.append(part.valueAt(index));
        TextUtils.formatInto(format, arg);
        TextUtils.appendBuffer(sb, format);
        TextUtils.popDepthBy(2);
    }

    @Override public int size() {
        FormatPart range = getRange();
        FormatPart tail = getTail();
        // Only the range and tail are counted, so the format text at child 0 has no index of its
        // own, unlike in CompositePart's total.
        int s = range.size();
        return tail != null ? (s + tail.size()) : s;
    }

    @Override public String valueAt(int index) {
        StringBuffer sb = TextUtils.borrowBuffer();
        // The single borrowBuffer is paired with the popDepth call after the string is taken.
        appendAt(sb, index);
        String s = sb.toString();
        TextUtils.popDepth();
        return s;
    }

    @Override public float floatAt(int index) {
        FormatPart range = getRange();
        int count = range.size();
        return (index < count) ? range.floatAt(index)
                : getTail().floatAt(index - count);
    }

    @Override public int intValueAt(int index) {
        FormatPart range = getRange();
        int count = range.size();
        return (index < count) ? range.intValueAt(index)
                : getTail().intValueAt(index - count);
    }

    @Override public int indexOfFloat(float value) {
        FormatPart range = getRange();
        int index = range.indexOfFloat(value);
        // A miss in the range searches the tail, if any, and shifts its index by the range size.
        if (index != -1) return index;
        FormatPart tail = getTail();
        int t = (tail == null) ? -1 : tail.indexOfFloat(value);
        return (t == -1) ? -1 : (range.size() + t);
    }

    @Override public int indexOfInt(int value) {
        FormatPart range = getRange();
        int index = range.indexOfInt(value);
        if (index != -1) return index;
        FormatPart tail = getTail();
        int t = (tail == null) ? -1 : tail.indexOfInt(value);
        // With a range of size 5 and a tail hit at 2, the result is 7.
        return (t == -1) ? -1 : (range.size() + t);
    }

    protected final CountedPart getRange() {
        // The cast holds as long as child 1 is the CountedPart set by the constructor.
        return (CountedPart)partAt(1);
    }

    protected final FormatPart getTail() {
        // Only two children means the part was built without a tail.
        return (partCount() <= 2) ? null : partAt(2);
    }

}
