package ads.collections;

import ads.sort.FilteredSink;
import ads.sort.ValueUtil;
import ads.util.ObjectBlockList;

public class PairList
{
	private ObjectBlockList pairs;

	// region Construction

	public PairList()
	{
		pairs = new ObjectBlockList(16, 16);
	}

	// endregion
	// region Operations

	/**
	 * Adds a pair and returns its index.
	 *
	 * @param add the new pair to add
	 * @return the index of the added pair
	 */
	public int add(LabeledPair add)
	{
		pairs.add(add);
		// Pairs are only ever appended, so the new pair's index is size - 1.
		return pairs.size() - 1;
	}

	/**
	 * Applies the query to the stored pairs and returns its result.
	 *
	 * @param query the query
	 * @return int
	 */
	public int indexOf(FilteredSink query)
	{
		// Returns whatever ValueUtil.countMatches reports for this query over the stored pairs.
		return ValueUtil.countMatches(pairs, query);
	}

	/**
	 * Runs a query for the given keys ({@code -2} is a wildcard) with the given list as its source.
	 *
	 * @param index the first key
	 * @param valueToFind the second key
	 * @param list the list handed to the query
	 * @return the result of {@link #indexOf(FilteredSink)}
	 */
	public int indexOfMatching(int index, int valueToFind, ObjectBlockList list)
	{
		FilteredSink filter = new FilteredSink();
		PairMatcher main = new PairMatcher();
		main.setKeys(index, valueToFind);
		// The matcher is bound to the given list; the query is then run against this list's pairs.
		filter.collectInto(list, main);
		return indexOf(filter);
	}

	/**
	 * Returns the pair found by index.
	 *
	 * @param index the index of the item
	 * @return a single, paired entry
	 */
	public LabeledPair get(int index)
	{
		return (LabeledPair)pairs.get(index);
	}

	/**
	 * Returns the first pair matching the keys (with wildcards), or null.
	 *
	 * @param index the first key
	 * @param valueToFind the second key
	 * @return the matching pair, or null
	 */
	public LabeledPair findByKeys(int index, int valueToFind)
	{
		int ct = pairs.size();
		for (int i = 0; i < ct; i++)
		{
			LabeledPair gp = (LabeledPair)pairs.get(i);
			// keysMatch treats -2 on either side as a wildcard, so a stored (-2, -2) matches any
			// keys; the first pair in add order wins.
			if (PairSupport.keysMatch(gp.first(), gp.second(), index, valueToFind))
				return gp;
		}
		return null;
	}

	// endregion
	// region Accessors
	public final int size()
	{
		return pairs.size();
	}

	// endregion
}
