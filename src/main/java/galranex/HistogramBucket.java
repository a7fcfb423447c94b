/*
 * Immutable value for one histogram bucket: a name, lower and upper bounds, a percentage and a
 * count, with value-based equality, a matching hash and a labelled string form.
 */
package galranex;

import common.ObjectUtils;

public final class HistogramBucket {
    public final int count;
    public final String name;
    public final double percent;
    public final double maxBound;
    public final double minBound;

    public HistogramBucket(String name, double minBound, double maxBound, double percent, int count) {
        this.name = name;
        this.minBound = minBound;
        this.maxBound = maxBound;
        this.percent = percent;
        this.count = count;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof HistogramBucket)) {
            return false;
        }
        HistogramBucket histogramBucket = (HistogramBucket) obj;
        // Bounds use == while percent uses Double.compare, so 0.0 and -0.0 bounds match but NaN
        // bounds never do, whereas two NaN percents match and 0.0 and -0.0 percents differ.
        return ObjectUtils.equal(this.name, histogramBucket.name) && this.maxBound == histogramBucket.maxBound && this.minBound == histogramBucket.minBound && this.count == histogramBucket.count && Double.compare(this.percent, histogramBucket.percent) == 0;
    }

    @Override
    public final int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so bounds that == treats as equal hash alike; percent is
        // hashed unchanged to agree with Double.compare in equals.
        return ObjectUtils.hashCode(this.name, Double.valueOf(this.maxBound + 0.0d), Double.valueOf(this.minBound + 0.0d), Double.valueOf(this.percent), Integer.valueOf(this.count));
    }

    @Override
    public final String toString() {
        return ObjectUtils.toStringHelper(this).add("name", this.name).add("minBound", Double.valueOf(this.minBound)).add("maxBound", Double.valueOf(this.maxBound)).add("percent", Double.valueOf(this.percent)).add("count", Integer.valueOf(this.count)).toString();
    }
}
