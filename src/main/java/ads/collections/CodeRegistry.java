package ads.collections;

import ads.render.BitFlags;
import ads.util.ObjectBlockList;

/**
 * Registry with linear scans; the earliest entry for a code or name wins, so redefining one later
 * has no effect on lookups.
 */
public class CodeRegistry extends BitFlags implements CodeMap
{
	private ObjectBlockList entries = new ObjectBlockList(16, 32);

	// region Construction and Initialization

	/**
	 * Creates a registry with flag 1 set, which defines code -1 as "INVALID".
	 */
	public CodeRegistry()
	{
		set(1);
		if (containsAny(1))
			define(-1, "INVALID");
	}

	// endregion
	// region Definition
	private void addEntry(CodeEntry entry)
	{
		entries.add(entry);
	}

	/**
	 * Defines a single code and name.
	 *
	 * @param code the code
	 * @param name the name
	 */
	public void define(int code, String name)
	{
		addEntry(new CodeEntry(code, name));
	}

	/**
	 * Defines a contiguous range starting at a given code, skipping empty slots.
	 *
	 * @param firstCode the code of the first entry
	 * @param names     the names in code order
	 */
	public void defineRange(int firstCode, String[] names)
	{
		for (int i = 0; i < names.length; i++)
		{
			String s = names[i];
			// Null slots leave their codes undefined but still advance the numbering.
			if (s != null)
				addEntry(new CodeEntry(firstCode + i, s));
		}
	}

	// endregion
	// region Lookup
	CodeEntry findByCode(int code)
	{
		int size = entries.size();
		for (int i = 0; i < size; i++)
		{
			CodeEntry entry = (CodeEntry)entries.get(i);
			if (entry.code == code)
				return entry;
		}
		return null;
	}

	CodeEntry findByName(String name)
	{
		int size = entries.size();
		for (int i = 0; i < size; i++)
		{
			CodeEntry entry = (CodeEntry)entries.get(i);
			if (entry.name.equals(name))
				return entry;
		}
		return null;
	}
	// endregion
	// region CodeMap Implementation

	// flag 2 disables the numeric fallback for unknown codes and names
	@Override
	public String nameOf(int code)
	{
		CodeEntry e = findByCode(code);
		if (e != null)
			return e.name;
		if (containsAny(2))
			return null;
		// Without flag 2, an unknown code prints in decimal form, e.g. 42 gives "42".
		return String.valueOf(code);
	}

	@Override
	public int codeOf(String name)
	{
		CodeEntry e = findByName(name);
		if (e != null)
			return e.code;
		if (!containsAny(2))
			try
			{
				// Numeric names parse back to codes, so "42" round-trips with nameOf; unparsable
				// names give -1.
				return Integer.parseInt(name);
			}
			catch (NumberFormatException x)
			{
			}
		return -1;
	}

	// endregion
}
