/*
 * Base for parts whose size is a fixed count given at construction.
 */
package app.format;

public abstract class CountedPart extends FormatPart {

    public CountedPart(int count) {
        super(null);
        this.count = count;
    }

    @Override public int size() {
        return getCount();
    }

    public int getCount() {
        return count;
    }

    private final int count;
}
