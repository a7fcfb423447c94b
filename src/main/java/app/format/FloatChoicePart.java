/*
 * A StringChoicePart whose labels have parallel float values. The labels are either given or
 * produced by formatting the floats. The labels set the size, while floatAt and indexOfFloat read
 * the values array.
 */
package app.format;

import ads.util.ArrayOps;
import strutil.TextUtils;

public class FloatChoicePart extends StringChoicePart {

    public FloatChoicePart(String text, float value) {
        // -1 is passed as decimals when none is given.
        this(text, value, -1);
    }

    public FloatChoicePart(String text, float value, int decimals) {
        this((text != null) ? (new String[]{ text }) : null,
                new float[]{ value }, decimals);
    }

    public FloatChoicePart(String[] arr, float[] choices, int decimals) {
        // With no labels, one is formatted per choice using decimals.
        super((arr != null) ? arr : TextUtils.formatFloats(
                null, choices, decimals));
        values = choices;
    }

    @Override public float floatAt(int index) {
        return values[index];
    }

    @Override public int indexOfFloat(float value) {
        return ArrayOps.indexOfFloat(values, value);
    }

    private final float[] values;
}
