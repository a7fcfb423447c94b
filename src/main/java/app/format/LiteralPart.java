/*
 * Holds one fixed string. Its size is 1, and valueAt returns that string for any index.
 */
package app.format;

public class LiteralPart extends FormatPart {

    /**
     * Each string becomes its own part, and a null entry gives a part whose value is null.
     */
    public static LiteralPart[] fromStrings(String[] arr) {
        LiteralPart[] parts = new LiteralPart[arr.length];
        for (int i = 0; i < arr.length; i++)
            parts[i] = new LiteralPart(arr[i]);
        return parts;
    }

    public LiteralPart(String text) {
        super(null);
        this.text = text;
    }

    @Override public int size() {
        return 1;
    }

    @Override public String valueAt(int index) {
        return text;
    }

    private final String text;
}
