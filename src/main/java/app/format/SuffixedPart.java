/*
 * Formats the body text with the suffix parts as format arguments. valueAt ignores the index, and
 * the size stays 1, taken from the body alone.
 */
package app.format;

import strutil.TextUtils;

public class SuffixedPart extends CompositePart {

    public SuffixedPart(FormatPart body, FormatPart suffix) {
        this(body, new FormatPart[]{ suffix });
    }

    public SuffixedPart(FormatPart body, FormatPart[] suffixes) {
        super(body);
        this.suffixes = suffixes;
    }

    @Override public String valueAt(int index) {
        return TextUtils.formatArgs(super.valueAt(0), suffixes);
    }

    private final FormatPart[] suffixes;
}
