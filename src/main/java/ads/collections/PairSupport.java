package ads.collections;

import ads.util.ObjectBlockList;

/**
 * Static helpers only; -2 is the wildcard key throughout, but spanMatches accepts it only on the
 * expected side.
 */
public abstract class PairSupport
{
	public static IntPairSet fillSet(IntPairSet ret, ObjectBlockList pairs)
	{
		int pos		= 0;
		int count   = pairs.getNonNullCount();
		// i counts non-null pairs and pos counts slots; nulls are skipped uncounted, and the loop
		// ends once count pairs have been added.
		for (int i = 0; i < count; pos++)
		{
			Pair src = (Pair)pairs.get(pos);
			if (src != null)
			{
				i++;
				ret.add(src.first(), src.second());
			}
		}
		return ret;
	}

	/**
	 * Compares two pairs in order.
	 *
	 * @param left left operand
	 * @param right right operand
	 * @return 1 if left sorts first, 2 if right sorts first, 0 if equal
	 */
	public static int compare(MutablePair left, MutablePair right)
	{
		int comp = left.first;
		int comp2 = right.first;
		// Orders by first, then by second; the results 1 and 2 differ from Comparator's negative
		// and positive convention.
		if (comp < comp2)
			return 1;
		else if (comp > comp2)
			return 2;
		comp = left.second;
		comp2 = right.second;
		if (comp < comp2)
			return 1;
		else if (comp > comp2)
			return 2;
		return 0;
	}

	/**
	 * Counts the occurrences of each distinct pair; the third value of each
	 * triple is the count. Returns null if source is 0-length.
	 *
	 * @param keys the keys
	 * @return the IntTripleSet
	 */
	public static IntTripleSet toCountedSet(IntPairSet keys)
	{
		IntTripleSet ret = null;
		int ct = keys.getBlockCount();
		if (ct != 0)
		{
			// Sized for the worst case, where all pairs are distinct.
			ret = new IntTripleSet(ct, ct);
			for (int i = 0; i < ct; i++)
			{
				int inda = keys.firstAt(i);
				int indb = keys.secondAt(i);
				// The lookup allows wildcards, so (-2, 5) followed by (1, 5) is counted in the
				// first triple. E.g. (1,2),(3,4),(1,2) gives (1,2,2),(3,4,1).
				int retpos = ret.indexOfPair(inda, indb);
				if (retpos == -1)
					ret.addTriple(inda, indb, 1);
				else
					ret.setAt(ret.getAt(retpos, 2) + 1, retpos, 2);
			}
		}
		return ret;
	}

	/**
	 * Returns the keyed pair as a string; the CodeFormatter defines the
	 * keymap used for formatting the names.
	 *
	 * @param key1 a source object key
	 * @param key2 a source object value
	 * @param split the separator between keys
	 * @param formatter the formatter used for key names
	 *
	 * @return the formatted string
	 */
	public static String formatPairAt(int key1, int key2, char split, CodeFormatter formatter)
	{
		// key2 is named in the scope of key1, e.g. "CODE:VALUE".
		String ret = formatter.nameOf(key1);
		ret += split + formatter.nameOfValue(key1, key2);
		return ret;
	}

	/**
	 * Searches for a matching pair.
	 *
	 * @param pairs the full source set of pairs to search
	 * @param useCount if true, scans {@code getNonNullCount()} slots; otherwise {@code size()} slots
	 * @param key1 the expected value of the source object's first value
	 * @param key2 the expected value of the source object's second value
	 *
	 * @return the first matching index, or -1
	 */
	public static int indexOfMatch(ObjectBlockList pairs, boolean useCount, int key1, int key2)
	{
		// ct is an exclusive end; the bound is getNonNullCount() or size(), as chosen by useCount.
		if (useCount)
			return indexOfMatchIn((Pair[])pairs.getData(), 0, pairs.getNonNullCount(), key1, key2);
		return indexOfMatchIn((Pair[])pairs.getData(), 0, pairs.size(), key1, key2);
	}

	/**
	 * Interior search once the array and range have been set; null slots are
	 * skipped.
	 *
	 * @param data the array to search
	 * @param i the index to start at
	 * @param ct the ending index
	 * @param key1 the expected value of the source object's first value
	 * @param key2 the expected value of the source object's second value
	 *
	 * @return the first matching index, or -1
	 */
	public static int indexOfMatchIn(Pair[] data, int i, int ct, int key1, int key2)
	{
		while (i < ct)
		{
			Pair pair = data[i];
			if (pair != null && matches(pair, key1, key2))
				return i;
			i++;
		}
		return -1;
	}

	/**
	 * Collects all matching pairs.
	 *
	 * @param pairs the full source set of pairs to search
	 * @param useCount if true, scans {@code getNonNullCount()} slots; otherwise {@code size()} slots
	 * @param key1 the expected value of the source object's first value
	 * @param key2 the expected value of the source object's second value
	 * @param result if non-null, receiver of matching pairs
	 *
	 * @return the number of matches found
	 */
	public static int collectMatches(ObjectBlockList pairs, boolean useCount, int key1, int key2, ObjectBlockList result)
	{
		if (useCount)
			return collectMatchesIn((Pair[])pairs.getData(), 0, pairs.getNonNullCount(), key1, key2, result);
		return collectMatchesIn((Pair[])pairs.getData(), 0, pairs.size(), key1, key2, result);
	}

	/**
	 * Collects all pairs with keys contained in the given set, in pair order;
	 * null slots are skipped.
	 *
	 * @param pairs   items to filter
	 * @param useCount if true, scans {@code getNonNullCount()} slots; otherwise {@code size()} slots
	 * @param keySet the allowed key pairs
	 * @param result if non-null, receiver for matching pairs
	 *
	 * @return number of items accepted
	 */
	public static int collectContained(ObjectBlockList pairs, boolean useCount, IntPairSet keySet, ObjectBlockList result)
	{
		if (useCount)
			return collectContainedIn((Pair[])pairs.getData(), 0, pairs.getNonNullCount(), keySet, result);
		return collectContainedIn((Pair[])pairs.getData(), 0, pairs.size(), keySet, result);
	}

	/**
	 * Interior matching search once the array and range have been set; null
	 * slots are skipped.
	 *
	 * @param data  pair array to scan
	 * @param i the index to start at
	 * @param ct   the ending index
	 * @param key1 the expected value of the source object's first value
	 * @param key2 the expected value of the source object's second value
	 * @param result receiver for accepted pairs, or null
	 *
	 * @return number accepted (appended if not null)
	 */
	public static int collectMatchesIn(Pair[] data, int i, int ct, int key1, int key2, ObjectBlockList result)
	{
		int added = 0;
		while (i < ct)
		{
			Pair pair = data[i];
			if (pair != null && matches(pair, key1, key2))
			{
				// Matches are counted even when result is null, so this also serves as a pure
				// counter.
				if (result != null)
					result.add(pair);
				added++;
			}
			i++;
		}
		return added;
	}

	/**
	 * Interior contained search once the array and range have been set; null
	 * slots are skipped.
	 *
	 * @param data   pair array to scan
	 * @param i the index to start at
	 * @param ct   the ending index
	 * @param keySet the allowed key pairs
	 * @param result receiver for accepted pairs, or null
	 *
	 * @return number accepted (appended if not null)
	 */
	public static int collectContainedIn(Pair[] data, int i, int ct, IntPairSet keySet, ObjectBlockList result)
	{
		int added = 0;
		while (i < ct)
		{
			Pair pair = data[i];
			// contains allows wildcards on both sides, so a -2 key in either the pair or the set
			// matches.
			if (pair != null && keySet.contains(pair.first(), pair.second()))
			{
				if (result != null)
					result.add(pair);
				added++;
			}
			i++;
		}
		return added;
	}

	/**
	 * Converts all pairs to a new IntPairSet.
	 *
	 * @param source list to convert
	 *
	 * @return IntPairSet
	 */
	public static IntPairSet toIntSet(ObjectBlockList source)
	{
		// Capacity equals the list size, which can exceed the number of non-null pairs.
		IntPairSet ret = new IntPairSet(source.size(), 0);
		fillSet(ret, source);
		return ret;
	}

	/**
	 * Checks whether the two spans share the same start and end positions.
	 *
	 * @param left left operand
	 * @param right right operand
	 *
	 * @return whether the spans have the same first and second positions
	 */
	public static boolean sameSpan(MutablePair left, MutablePair right)
	{
		// Exact comparison; -2 gets no wildcard treatment here.
		return left.first == right.first && left.second == right.second;
	}

	/**
	 * Returns with-wildcard matching of a pair.
	 *
	 * @param skey1 the source key value
	 * @param skey2 the source key value
	 * @param key1 the expected value of the source objects' first value
	 * @param key2 the expected value of the source objects' second value
	 *
	 * @return whether the values match; {@code -2} on either side is a wildcard
	 */
	public static boolean keysMatch(int skey1, int skey2, int key1, int key2)
	{
		// E.g. keysMatch(-2, 7, 3, 7) is true, because -2 on either side matches.
		return (skey1 == -2 || key1 == -2 || key1 == skey1) &&
		       (skey2 == -2 || key2 == -2 || key2 == skey2);
	}

	/**
	 * Returns with-wildcard matching of a pair.
	 *
	 * @param pair a source object
	 * @param key1 the expected value of the source object's first value
	 * @param key2 the expected value of the source object's second value
	 *
	 * @return whether the values match; {@code -2} is a wildcard for
	 * either index
	 */
	public static boolean matches(Pair pair, int key1, int key2)
	{
		return keysMatch(pair.first(), pair.second(), key1, key2);
	}

	/**
	 * Returns with-wildcard matching of a span, allowing wildcards only on the
	 * expected values.
	 *
	 * @param span a source span
	 * @param first the expected value of the source object's first value
	 * @param second the expected value of the source object's second value
	 *
	 * @return whether the values match; an expected value of {@code -2}
	 * matches any span value
	 */
	public static boolean spanMatches(MutablePair span, int first, int second)
	{
		// Unlike keysMatch, a -2 stored in the span must match exactly; span (-2, 7) against (3,
		// 7) is false.
		return (first == -2 || first == span.first) &&
		       (second == -2 || second == span.second);
	}
}
