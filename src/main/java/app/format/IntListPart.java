/*
 * A composite with one IntPart per given int, all using the same string table, so index i yields
 * the text for arr[i].
 */
package app.format;

import app.resid.StringTable;

public class IntListPart extends CompositePart {

    public IntListPart(StringTable stringTable, int[] arr) {
        super(IntPart.fromValues(stringTable, arr));
    }
}
