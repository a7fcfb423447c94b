package ads.collections;

/**
 * Array-backed list of (a,b,c) integer triples, stored as three ints per block,
 * parallel to {@link IntPairSet} but with a wider row width.
 */
public class IntTripleSet extends IntPairSet
{
	public IntTripleSet(int entryCount, int entryIncrement)
	{
		super(entryCount, entryIncrement, 3);
	}

	/**
	 * Copy constructor.
	 */
	public IntTripleSet(IntTripleSet source)
	{
		super(source);
	}

	/**
	 * Parses the triple at the given block index from a token array and adds it.
	 *
	 * @param toks          the tokenized input
	 * @param index         the block index to parse
	 * @param codeTable     the code table used to resolve keys
	 */
	@Override
	protected void parsePairAt(String[] toks, int index, CodeFormatter codeTable)
	{
		int sindex = index * getBlockSize();
		int keyindex = codeTable.codeOf(toks[sindex]);
		// index is reused to hold the parsed value.
		index = codeTable.parseValue(keyindex, toks[sindex + 1]);
		// The third token is a plain decimal, not resolved through the formatter; non-numeric text
		// throws NumberFormatException.
		addTriple(keyindex, index, Integer.valueOf(toks[sindex + 2]));
	}

	@Override
	public String formatPair(int index, char split, CodeFormatter formatter)
	{
		String ret = super.formatPair(index, split, formatter);
		// E.g. "K:V" becomes "K:V:3".
		ret += split + Integer.toString(thirdAt(index));
		return ret;
	}

	public void addTriple(int a, int b, int count)
	{
		super.add(a, b);
		add(count);
	}

	public final int thirdAt(int block)
	{
		return getAt(block, 2);
	}

	/**
	 * Finds the third value for a specific pair, or -1
	 *
	 * @param a the a value
	 * @param b the b index
	 *
	 * @return the element
	 */
	public final int thirdOfPair(int a, int b)
	{
		int ret = indexOfPair(a, b);
		// Wildcards apply in the search; a stored third value of -1 looks the same as not found.
		return ret == -1 ? ret : getAt(ret, 2);
	}

	@Override
	public Object copy()
	{
		return new IntTripleSet(this);
	}
}
