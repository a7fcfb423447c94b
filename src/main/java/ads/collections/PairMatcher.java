package ads.collections;

import ads.sort.Filter;

/**
 * Filter that matches two {@link Pair} keys, treating {@code -2} as a
 * wildcard for either key. The keys are set with {@link #setKeys(int, int)}.
 */
public class PairMatcher extends Filter
{
	/**
	 * Both keys default to 0 until setKeys is called.
	 */
	private int firstKey;
	private int secondKey;

	/**
	 * Returns whether the {@link Pair} matches both keys, where a matcher
	 * key of {@code -2} matches any pair key.
	 *
	 * @param val the {@link Pair} to test
	 * @return whether the pair matches
	 */
	@Override
	public boolean accepts(Object val)
	{
		Pair pair = (Pair)val;
		// Only the matcher's -2 is a wildcard; a -2 stored in the pair must match exactly, unlike
		// in PairSupport.keysMatch.
		return (firstKey == -2 || firstKey == pair.first()) &&
		       (secondKey == -2 || secondKey == pair.second());
	}

	/**
	 * Sets the two keys to match; {@code -2} is a per-key wildcard.
	 *
	 * @param key1 the first key
	 * @param key2 the second key
	 */
	public void setKeys(int key1, int key2)
	{
		firstKey  = key1;
		secondKey = key2;
	}
}
