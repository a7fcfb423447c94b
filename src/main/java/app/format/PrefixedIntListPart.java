/*
 * An IntListPart that shows each looked-up string table entry after a prefix. valueAt joins the
 * prefix and the item, while appendTo sends the prefix once followed by the bare items.
 */
package app.format;

import app.resid.ResourceIds;
import app.resid.StringTable;
import strutil.StringSink;
import strutil.TextUtils;

public class PrefixedIntListPart extends IntListPart {

    public PrefixedIntListPart(StringTable table, FormatPart prefix,
                               int startId, int itemCount) {
        // The ids come from ResourceIds.fillIds, filled from startId into an array of itemCount
        // entries.
        this(table, prefix, ResourceIds.fillIds(startId, 0, new int[itemCount]));
    }

    public PrefixedIntListPart(StringTable table, FormatPart prefix,
                               int[] values) {
        super(table, values);
        this.prefix = prefix;
    }

    @Override public void appendTo(StringSink sink) {
        sink.accept(prefix.valueAt(0));
        for (int i = 0, count = size(); i < count; i++)
            sink.accept(super.valueAt(i));
    }

    @Override public String valueAt(int index) {
        return TextUtils.joinWithDoubleSpace(prefix.valueAt(0), super.valueAt(index));
    }

    private final FormatPart prefix;
}
