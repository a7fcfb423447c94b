package ads.collections;

import strutil.TextUtils;

/**
 * Contiguous code range backed by an array; code of a name is firstCode + index.
 */
public class ArrayCodeTable extends CodeTable
{
	/** First code of the range. */
	public final int	firstCode;
	/** Names in code order. */
	public final String[] names;

	/**
	 * Creates a table mapping codes starting at firstCode to names.
	 *
	 * @param firstCode the first code
	 * @param names     the names in code order
	 */
	public ArrayCodeTable(int firstCode, String[] names)
	{
		this.firstCode = firstCode;
		this.names = names;
	}
	// region CodeTable Implementation
	@Override
	public final int codeOf(String name)
	{
		int idx = TextUtils.indexOfInArray(names, name);
		// A position becomes a code by adding firstCode; e.g. firstCode 10 and index 2 give 12.
		return idx != -1 ? firstCode + idx : -1;
	}

	@Override
	public String nameOf(int code)
	{
		int idx = code - firstCode;
		// Codes outside the array give null instead of throwing.
		return idx >= 0 && idx < names.length ? names[idx] : null;
	}

	@Override
	public int maxCode()
	{
		// An empty names array gives firstCode - 1.
		return firstCode + names.length - 1;
	}

	// endregion
}
