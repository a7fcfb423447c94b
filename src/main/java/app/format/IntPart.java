package app.format;

import app.resid.StringTable;

/**
 * A single value whose text comes from the string table's lookupSecond, keyed by value, with lookup flags.
 */
public class IntPart extends FormatPart {

    public IntPart(StringTable stringTable, int value) {
        // The flags default to the table's lookup flags.
        this(stringTable, value, stringTable.getLookupFlags());
    }

    public IntPart(StringTable stringTable, int value, int lookupFlags) {
        super(stringTable);
        this.value = value;
        this.lookupFlags = lookupFlags;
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
        return context.lookupSecond(value, lookupFlags);
    }

    public final int getValue() {
        return value;
    }

    protected int value;
    protected int lookupFlags;
}
