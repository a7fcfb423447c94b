package app.format;

import app.resid.StringTable;

/**
 * A single value whose text comes from the string table's lookupSecond, keyed by value and width.
 */
public class IntPart extends FormatPart {

    public IntPart(StringTable stringTable, int value) {
        // The width defaults to the table's size.
        this(stringTable, value, stringTable.size());
    }

    public IntPart(StringTable stringTable, int value, int stringCount) {
        super(stringTable);
        this.value = value;
        this.width = stringCount;
    }

    public static IntPart[] fromValues(StringTable stringTable, int[] arr) {
        IntPart[] parts = new IntPart[arr.length];
        for (int i = 0; i < arr.length; i++)
            parts[i] = new IntPart(stringTable, arr[i]);
        return parts;
    }

    @Override public int size() {
        return 1;
    }

    @Override public String valueAt(int index) {
        return context.lookupSecond(value, width);
    }

    public final int getValue() {
        return value;
    }

    protected int value;
    protected int width;
}
