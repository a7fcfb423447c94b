/*
 * Formats a single text part with one option chosen from each option set, covering every
 * combination. The size is the product of the set lengths. valueAt decodes the index into one
 * choice per set and passes the choices as format arguments. appendTo feeds the sink the text,
 * every option, and then the digit string.
 */
package app.format;

import strutil.StringSink;
import strutil.TextUtils;

public class CrossProductPart extends CompositePart {

    public CrossProductPart(String text, String[] options) {
        this(text, new String[][]{ options });
    }

    public CrossProductPart(String text, String[][] options) {
        this(new LiteralPart(text), options);
    }

    public CrossProductPart(FormatPart text, String[][] options) {
        super(text);
        this.options = options;
        int optionCount = options.length;
        // This array is reused by each valueAt call and overwritten each time.
        current = new String[optionCount];

        int combinations = 1;
        for (int i = 0; i < optionCount; i++)
            combinations *= options[i].length;
        this.combinations = combinations;
    }

    @Override public void appendTo(StringSink sink) {
        // The only child is the text part, so valueAt(0) yields the format text.
        sink.accept(super.valueAt(0));
        for (int i = 0; i < options.length; i++)
            for (int j = 0, index = options[i].length; j < index; j++)
                sink.accept(options[i][j]);
        sink.accept("0123456789");
    }

    @Override public int size() {
        return combinations;
    }

    // Decodes the index as a mixed-radix number, the last option set varying fastest.
    @Override public String valueAt(int index) {
        // With set lengths 2 and 3, index 4 picks options[1][1] (4 % 3 = 1, leaving 1), then
        // options[0][1] (1 % 2 = 1).
        for (int i = options.length - 1; i >= 0; i--) {
            String[] resources = options[i];
            int count = resources.length;
            int resourceIndex = index % count;
            current[i] = resources[resourceIndex];
            index /= count;
        }
        return TextUtils.formatArgs(super.valueAt(0), current);
    }

    public String optionAt(int setIndex, int optionIndex) {
        return options[setIndex][optionIndex];
    }

    public int indexOfOption(int setIndex, String text) {
        return TextUtils.indexOfInArray(options[setIndex], text);
    }


    private final String[][] options;
    private final String[] current;
    private int combinations;
}
