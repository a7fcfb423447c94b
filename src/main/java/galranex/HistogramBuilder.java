/*
 * Collects named entries in three index-aligned lists kept sorted ascending by key and then by
 * tie-breaker, and passes itself to a Histogram constructor in build. Each add scans linearly for
 * its slot and inserts into all three lists at the same index, so they always stay the same
 * length; the static accessors expose the lists to that constructor.
 */
package galranex;

import java.util.ArrayList;
import java.util.List;

public final class HistogramBuilder {
    private final List names;
    private final List keys;
    private final List tieBreakers;

    public HistogramBuilder() {
        List arrayList = new ArrayList();
        this.names = arrayList;
        this.tieBreakers = new ArrayList();
        this.keys = new ArrayList();
    }

    static List getTieBreakers(HistogramBuilder histogramBuilder) {
        return histogramBuilder.tieBreakers;
    }

    static List getKeys(HistogramBuilder histogramBuilder) {
        return histogramBuilder.keys;
    }

    static List getNames(HistogramBuilder histogramBuilder) {
        return histogramBuilder.names;
    }

    public final HistogramBuilder add(String name, double key, double tieBreaker) {
        int i;
        // find the first entry that sorts after the new one
        for (i = 0; i < this.names.size(); i++) {
            double doubleValue = ((Double) this.keys.get(i)).doubleValue();
            double doubleValue2 = ((Double) this.tieBreakers.get(i)).doubleValue();
            // Stops at the first strictly larger entry, so equal entries keep insertion order.
            // Example: with (1,0) and (3,5) stored, adding (3,2) stops at index 1, while adding
            // (3,5) passes both and is appended; a NaN key fails every comparison and is appended
            // too.
            if (key < doubleValue || (doubleValue == key && tieBreaker < doubleValue2)) {
                break;
            }
        }
        this.names.add(i, name);
        this.keys.add(i, Double.valueOf(key));
        this.tieBreakers.add(i, Double.valueOf(tieBreaker));
        return this;
    }

    public final Histogram build() {
        return new Histogram(this, null);
    }
}
