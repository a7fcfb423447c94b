/*
 * A composite of single-string literal choices, one index per string, where any choice can be
 * replaced later.
 */
package app.format;

public class StringChoicePart extends CompositePart {

    public StringChoicePart(int count) {
        // Every choice starts as a null string until setChoice fills it in.
        this(new String[count]);
    }

    public StringChoicePart(String[] arr) {
        super(LiteralPart.fromStrings(arr));
    }

    public void setChoice(int index, String text) {
        // The new part is also of size 1, so the size set at construction still holds.
        setPart(index, new LiteralPart(text));
    }
}
