/*
 * Joins an array of child parts into one sequence whose index runs through each child in turn.
 * findPart maps an overall index to a child and that child's local index, and valueAt delegates to
 * it. The total size is summed once, when the part is built.
 */
package app.format;

import strutil.StringSink;

public class CompositePart extends FormatPart {

    /**
     * A single static slot is shared by every instance. valueAt reads it right after findPart
     * fills it.
     */
    private static final int[] indexBuffer = new int[1];

    public CompositePart(FormatPart part) {
        this(new FormatPart[]{ part });
    }

    public CompositePart(FormatPart[] parts) {
        super(null);
        this.parts = parts;
        // This is computed only here, so setPart does not change size().
        totalLength = FormatPart.totalCount(parts);
    }

    // Finds the child part holding the given overall index; its local index goes to outIndex[0].
    private FormatPart findPart(int index, int[] outIndex) {
        int partCount = partCount();
        int partOffset = 0;
        for (int i = 0; i < partCount; i++) {
            FormatPart part = partAt(i);
            int partSize = part.size();
            // With child sizes 1 and 3, index 2 misses the first child (offset 0) and lands in the
            // second at local index 1.
            if ((index >= partOffset) && (index < partOffset+partSize)) {
                outIndex[0] = index - partOffset;
                return part;
            }
            partOffset += partSize;
        }
        return null;
    }

    @Override public void appendTo(StringSink sink) {
        int count = partCount();
        for (int i = 0; i < count; i++)
            partAt(i).appendTo(sink);
    }

    @Override public int size() {
        return totalLength;
    }

    @Override public String valueAt(int index) {
        int[] outIndex = CompositePart.indexBuffer;
        FormatPart part = findPart(index, outIndex);
        // An index outside 0 to size()-1 matches no child and yields null.
        if (part == null)
            return null;
        return part.valueAt(outIndex[0]);
    }

    public final int partCount() {
        return parts.length;
    }

    public final FormatPart partAt(int index) {
        return parts[index];
    }

    public void setPart(int index, FormatPart part) {
        parts[index] = part;
    }

    private final FormatPart[] parts;
    private final int totalLength;
}
