package ads.collections;

import ads.util.ObjectBlockList;

/**
 * A named code that may expose several {@link CodeTable}s, tracking the highest maxCode among them.
 */
public class CodeEntry
{
	/** Numeric value of this entry. */
	public final int	code;
	/** Human-readable name of this entry. */
	public final String	name;
	/**
	 * Starts at 0, so tables whose codes are all negative leave it at 0.
	 */
	private int			maxCode			= 0;
	private ObjectBlockList tables;

	/**
	 * Creates a code entry.
	 *
	 * @param code the numeric value
	 * @param name the human-readable name
	 */
	public CodeEntry(int code, String name)
	{
		this.code = code;
		this.name = name;
	}

	/**
	 * Adds a lookup table, updating the maximum code.
	 *
	 * @param table the table to add
	 */
	public void addTable(CodeTable table)
	{
		// Created with the first table; while it is null, both lookups report not found.
		if (tables == null)
			tables = new ObjectBlockList(4, 8);
		tables.add(table);
		int testMax = table.maxCode();
		if (testMax > maxCode)
			maxCode = testMax;
	}

	/**
	 * Returns the code associated with the given name across all tables.
	 *
	 * @param val the name to look up
	 *
	 * @return the code, or -1
	 */
	public int codeOf(String val)
	{
		if (tables != null)
		{
			int max = tables.size();
			// Tables are searched in attach order, and the first hit wins.
			for (int i = 0; i < max; i++)
			{
				CodeTable t = (CodeTable)tables.get(i);
				int ret = t.codeOf(val);
				if (ret != -1)
					return ret;
			}
		}
		return -1;
	}

	/**
	 * Returns the name for a sub-code across all tables.
	 *
	 * @param subCode the sub-code
	 *
	 * @return the name, or null
	 */
	public String nameOf(int subCode)
	{
		if (tables != null)
		{
			int max = tables.size();
			for (int i = 0; i < max; i++)
			{
				CodeTable t = (CodeTable)tables.get(i);
				// A null from one table means the code is outside its range, so the search moves
				// on to the next table.
				String ret = t.nameOf(subCode);
				if (ret != null)
					return ret;
			}
		}
		return null;
	}
}
