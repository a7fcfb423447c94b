/*
 * Shared static instances, created once when the class loads, of the FilteredSink and PairMatcher
 * helpers and of the two element-array sorters in this package.
 */
package ads.view;

import ads.sort.FilteredSink;
import ads.collections.PairMatcher;

public abstract class Comparators
{
	public static final FilteredSink floatComparator = new FilteredSink();
	public static final PairMatcher intComparator = new PairMatcher();
	public static final ObjectElementArray objectComparator = new ObjectElementArray();
	public static final FloatElementArray floatArrayComparator = new FloatElementArray();
}
