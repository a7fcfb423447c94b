package ads.collections;

import ads.util.IntBlockList;
import strutil.TextUtils;

/**
 * Array-backed list of (first,second) integer pairs, stored as two ints per
 * block. Subclasses such as {@link IntTripleSet} generalize this to wider rows.
 */
public class IntPairSet extends IntBlockList
{
	/**
	 * One shared instance; any change to it is seen by every holder.
	 */
	public static final IntPairSet EMPTY = new IntPairSet(0, 0);

	// region Construction
	public IntPairSet(int pairCapacity)
	{
		this(pairCapacity, 0, 2);
	}

	public IntPairSet(int pairCapacity, int inc)
	{
		this(pairCapacity, inc, 2);
	}

	protected IntPairSet(int pairCapacity, int inc, int blockSize)
	{
		// Capacities are given in rows but stored in ints; e.g. IntPairSet(4, 2) reserves 8 ints
		// and grows by 4.
		super(pairCapacity * blockSize, inc * blockSize, blockSize);
	}

	/**
	 * Copy constructor.
	 */
	public IntPairSet(IntPairSet source)
	{
		super(source);
	}

	/**
	 * Populates the set from a flat array of pair values (first, second, first, second, ...).
	 *
	 * @param indices the flat pair values to add
	 */
	public IntPairSet(int[] indices)
	{
		// Row capacity is half the array length; e.g. {1,2,3,4} holds two pairs.
		this(indices.length / 2, indices.length / 2, 2);
		appendRange(indices, 0, indices.length);
	}

	/**
	 * Returns a new array twice as long, in which each element of {@code list1}
	 * is followed by {@code gap}.
	 * @param list1 the source values
	 * @param gap the value placed after each source value
	 * @return int []
	 */
	public static int[] interleave(int[] list1, int gap)
	{
		// E.g. {5,7} with gap 0 gives {5,0,7,0}, ready to build pairs that share one second value.
		int len = list1.length <<1;
		int[] ret = new int[len];
		len = 0;
		for (int i = 0; i < list1.length; i++)
		{
			ret[len++] = list1[i];
			ret[len++] = gap;
		}
		return ret;
	}

	/**
	 * Wraps a single pair in a new set.
	 *
	 * @param indexa the first index
	 * @param indexb the second index
	 * @return the wrapping set
	 */
	public static final IntPairSet singleton(int indexa, int indexb)
	{
		IntPairSet ret = new IntPairSet(1, 2);
		ret.add(indexa, indexb);
		return ret;
	}

	// endregion
	// region Operations

	/**
	 * Parses a separated string of keys/values into a new IntPairSet; the
	 * formatter defines the keymap used for parsing.
	 *
	 * @param parse the text to parse
	 * @param split the separator
	 * @param formatter the CodeFormatter
	 *
	 * @return the IntPairSet
	 */
	public static IntPairSet parse(String parse, char split,
			CodeFormatter formatter)
	{
		String[] items = TextUtils.split(parse, split, true);
		// The token count is halved to give the pair capacity; an odd trailing token is ignored by
		// parseAll.
		IntPairSet ret = new IntPairSet(items.length / 2);
		ret.parseAll(items, formatter);
		return ret;
	}

	/**
	 * Adds a pair of indexes, {@code a} first and then {@code b}.
	 *
	 * @param a the a value
	 * @param b the b index
	 */
	public void add(int a, int b)
	{
		add(a);
		add(b);
	}

	/**
	 * Adds a pair only if it is not already present.
	 *
	 * @param a the a value
	 * @param b the b index
	 */
	public final void addIfAbsent(int a, int b)
	{
		// A wildcard match counts as present, so a stored (-2, -2) blocks every later add here.
		if (!contains(a, b))
			add(a, b);
	}

	/**
	 * Parses the pair at the given block index from a token array and adds it.
	 *
	 * @param toks      the tokenized input
	 * @param blockIndex the block index to parse
	 * @param codeTable the code table used to resolve values
	 */
	protected void parsePairAt(String[] toks, int blockIndex, CodeFormatter codeTable)
	{
		int sindex = blockIndex * getBlockSize();
		// The key is resolved first, so the value is parsed in that key's scope.
		int code  = codeTable.codeOf(toks[sindex]);
		int value = codeTable.parseValue(code, toks[sindex + 1]);
		add(code, value);
	}

	/**
	 * Parses the given string into this set; the formatter defines the keymap used for parsing.
	 *
	 * @param parse the text to parse
	 * @param split the separator
	 * @param formatter the CodeFormatter
	 */
	public final void parseInto(String parse, char split, CodeFormatter formatter)
	{
		String[] toks = TextUtils.split(parse, split, true);
		if (toks != null)
			parseAll(toks, formatter);
	}

	/**
	 * Parses all tokenized pairs into this set; the formatter defines the keymap used for parsing.
	 *
	 * @param toks      the tokenized input
	 * @param codeTable the code table used to resolve values
	 */
	public void parseAll(String[] toks, CodeFormatter codeTable)
	{
		// Rows of getBlockSize() tokens, so IntTripleSet reads three tokens per row; leftover
		// tokens are dropped.
		int blockCount = toks.length / getBlockSize();
		for (int i = 0; i < blockCount; i++)
			parsePairAt(toks, i, codeTable);
	}

	/**
	 * Appends all pairs from the given source set into this set.
	 *
	 * @param src the source pairs
	 *
	 * @return this set, for chaining
	 */
	public IntPairSet addAll(IntPairSet src)
	{
		int srcct = src.getBlockCount();
		int width = Math.min(getBlockSize(), src.getBlockSize());
		for (int i = 0; i < srcct; i++)
		{
			add(src.firstAt(i), src.secondAt(i));
			for (int k = 2; k < width; k++)
				add(src.getAt(i, k));
		}
		return this;
	}

	/**
	 * Adds all IntPairSets from the given array into this set, skipping null entries.
	 *
	 * @param src the source set array to append
	 *
	 * @return this set
	 */
	public IntPairSet addAllSets(IntPairSet[] src)
	{
		for (int i = 0; i < src.length; i++)
		{
			IntPairSet set = src[i];
			if (set != null)
				addAll(set);
		}
		return this;
	}

	/**
	 * Adds all the source list pairs that aren't already contained in this list; {@code null}-safe; returns this.
	 *
	 * @param add the pairs to add
	 *
	 * @return this set
	 */
	public IntPairSet addAllIfAbsent(IntPairSet add)
	{
		if (add != null)
		{
			int srcct = add.getBlockCount();
			for (int i = 0; i < srcct; i++)
				addIfAbsent(add.firstAt(i), add.secondAt(i));
		}
		return this;
	}

	/**
	 * Replaces the content with the pairs of {@code src}.
	 *
	 * @param src the source pairs
	 */
	public void setAll(IntPairSet src)
	{
		clear();
		addAll(src);
	}

	/**
	 * Removes repeated rows, keeping the first of each. Rows are compared exactly, without
	 * wildcards.
	 */
	public void compact()
	{
		int[][] rows = copyRows();
		int kept = 0;
		for (int i = 0; i < rows.length; i++)
		{
			boolean repeated = false;
			for (int j = 0; j < kept && !repeated; j++)
				repeated = java.util.Arrays.equals(rows[i], rows[j]);
			if (!repeated)
				rows[kept++] = rows[i];
		}
		setRows(rows, kept);
	}

	private int[][] copyRows()
	{
		int blockSize = getBlockSize();
		int[][] rows = new int[getBlockCount()][blockSize];
		for (int i = 0; i < rows.length; i++)
			for (int k = 0; k < blockSize; k++)
				rows[i][k] = getAt(i, k);
		return rows;
	}

	private void setRows(int[][] rows, int count)
	{
		clear();
		for (int i = 0; i < count; i++)
			for (int k = 0; k < rows[i].length; k++)
				add(rows[i][k]);
	}

	// endregion
	// region Queries and Searching

	/**
	 * Returns whether a pair is stored as a block, with wildcards allowed.
	 *
	 * @param a the a value
	 * @param b the b index
	 *
	 * @return whether the pair is stored as a block
	 */
	public final boolean contains(int a, int b)
	{
		// Wildcards apply: contains(-2, 5) is true for any pair whose second value is 5, and a
		// stored (-2, -2) matches everything.
		return indexOfPair(a, b) != -1;
	}

	/**
	 * Returns whether all pairs are present here; ordering is not considered.
	 *
	 * @param test the test pairs
	 *
	 * @return whether all pairs are present
	 */
	public boolean containsAll(IntPairSet test)
	{
		int ct = test.getBlockCount();
		// An empty test set gives true.
		for (int i = 0; i < ct; i++)
			if (!contains(test.firstAt(i), test.secondAt(i)))
				return false;
		return true;
	}

	/**
	 * Returns whether this set includes ANY of the pairs from a second set.
	 *
	 * @param test the test pairs
	 *
	 * @return whether this set includes ANY of the pairs from a second set
	 */
	public boolean containsAny(IntPairSet test)
	{
		int ct = test.getBlockCount();
		// An empty test set gives false.
		for (int i = 0; i < ct; i++)
			if (contains(test.firstAt(i), test.secondAt(i)))
				return true;
		return false;
	}

	/**
	 * Formats the keyed pair at the given index.
	 *
	 * @param index the index of the pair
	 * @param split the separator
	 * @param formatter the formatter handling key names
	 * @return the formatted pair
	 */
	public String formatPair(int index, char split, CodeFormatter formatter)
	{
		return PairSupport.formatPairAt(firstAt(index), secondAt(index), split, formatter);
	}

	/**
	 * Formats the pairs as a separated list; the CodeFormatter defines the keymap used for formatting the key names.
	 *
	 * @param split the separator
	 * @param formatter the formatter used to display names
	 *
	 * @return the String
	 */
	public String format(char split, CodeFormatter formatter)
	{
		int size = getBlockCount();
		String ret = "";
		// Pairs and their halves share one separator, e.g. "A:1:B:2" with ':', which parse splits
		// back into the same tokens.
		for (int i = 0; i < size; i++)
		{
			ret += formatPair(i, split, formatter);
			if (i < size - 1)
				ret += split;
		}
		return ret;
	}

	/**
	 * Returns the second value at the given index.
	 *
	 * @param index the index
	 *
	 * @return the element
	 */
	public final int secondAt(int index)
	{
		return getAt(index, 1);
	}

	/**
	 * Returns the first value at the given index.
	 *
	 * @param index the index
	 *
	 * @return the element
	 */
	public final int firstAt(int index)
	{
		return getAt(index, 0);
	}

	// endregion
	// region Matching

	/**
	 * Searches for a matching pair, allowing wildcards.
	 *
	 * @param a the a value
	 * @param b the b index
	 *
	 * @return the index of the matching pair, or -1
	 */
	public final int indexOfPair(int a, int b)
	{
		return indexOfPairWild(a, b, true);
	}

	/**
	 * Searches for a matching pair, optionally matching wildcard index values.
	 *
	 * @param a the a value
	 * @param b the b index
	 * @param allowWildcards if true, allows wildcard {@code -2} index values to match any other value
	 *
	 * @return the index of the matching pair, or -1.
	 */
	public final int indexOfPairWild(int a, int b, boolean allowWildcards)
	{
		return indexOfPairFrom(a, b, allowWildcards, 0);
	}

	/**
	 * Interior searcher that starts searching at a specific index.
	 *
	 * @param a the a value
	 * @param b the b index
	 * @param allowWildcards if true, allows wildcard {@code -2} index values to match any other value
	 * @param offsetIndex the index of the first pair to check
	 *
	 * @return the index of the matching pair, or -1.
	 */
	protected final int indexOfPairFrom(int a, int b, boolean allowWildcards, int offsetIndex)
	{
		int len = size();
		int ret = -1;
		if (len > 0)
		{
			int blockSize = getBlockSize();
			int[] set = getData();
			// len counts ints, so i steps one row at a time; only the first two ints of each row
			// are compared, so triples match on their first two values.
			for (int i = offsetIndex * blockSize; i < len; i += blockSize)
			{
				int test = set[i];
				// With wildcards allowed, -2 on either the query side or the stored side matches.
				if (a == test || allowWildcards && (a == -2 || test == -2))
				{
					test = set[i + 1];
					if (b == test || allowWildcards && (b == -2 || test == -2))
					{
						// Converts the int offset to a row; e.g. row size 3 and i = 6 give row 2.
						ret = i / blockSize;
						break;
					}
				}
			}
		}
		return ret;
	}

	// endregion
	// region Cloning and Copying

	/**
	 * Returns a copy of the pair set.
	 *
	 * @return the copied set
	 */
	@Override
	public Object copy()
	{
		return new IntPairSet(this);
	}

	// endregion
}
