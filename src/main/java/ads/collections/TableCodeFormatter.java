package ads.collections;

public class TableCodeFormatter extends CodeRegistry implements CodeFormatter
{
	/**
	 * Convenience for attaching an array-backed {@link CodeTable} starting at {@code continueAt}.
	 *
	 * @param code       the code owning the sub-table
	 * @param continueAt the first sub-code
	 * @param names      the sub-names in order
	 */
	public final void defineTable(int code, int continueAt, String[] names)
	{
		attachTable(code, new ArrayCodeTable(continueAt, names));
	}

	/**
	 * Attaches a sub-code table to the given code entry.
	 *
	 * @param code  the code owning the table
	 * @param table the table to attach
	 */
	public void attachTable(int code, CodeTable table)
	{
		// The code must already be defined; findByCode returns null otherwise.
		CodeEntry entry = findByCode(code);
		entry.addTable(table);
	}

	// region CodeFormatter Implementation
	@Override
	public String formatRange(int code, int subCode, String subStr)
	{
		// Builds "name:valueName:subStr"; if the code has no name, only subStr (or null) is
		// returned.
		String s1 = nameOf(code);
		if (s1 != null)
		{
			String s2 = nameOfValue(code, subCode);
			if (s2 != null)
				s1 += ":" + s2;
		}
		else
			s1 = null;
		if (subStr != null)
		{
			if (s1 != null)
				return s1 + ":" + subStr;
			return subStr;
		}
		return s1;
	}

	@Override
	public int parseValue(int code, String str)
	{
		if (str == null)
			return 0;
		// "ANY" parses to the -2 wildcard, and nameOfValue turns -2 back into "ANY".
		if (str.equals("ANY"))
			return -2;
		CodeEntry entry = findByCode(code);
		int ret = -1;
		if (entry != null)
			ret = entry.codeOf(str);
		// Table names win over numbers; the numeric fallback is off when flag 2 is set.
		if (ret == -1 && !containsAny(2))
			try
			{
				ret = Integer.parseInt(str);
			}
			catch (NumberFormatException x)
			{
			}
		return ret;
	}

	@Override
	public String nameOfValue(int code, int val)
	{
		String ret;
		if (val == -2)
			ret = "ANY";
		else
		{
			CodeEntry entry = findByCode(code);
			if (entry != null)
				ret = entry.nameOf(val);
			else
				ret = null;
			if (ret == null && !containsAny(2))
				ret = String.valueOf(val);
		}
		return ret;
	}

	// endregion
}
