package ads.collections;

/**
 * Abstract base for code lookup tables; subclasses provide concrete lookups for a code range.
 */
public abstract class CodeTable
{
	/**
	 * Returns the code associated with the given name, or -1 if absent.
	 *
	 * @param name the name to look up
	 * @return the code, or -1
	 */
	public abstract int codeOf(String name);

	/**
	 * Returns the name associated with the given code, or null if out of range.
	 *
	 * @param code the code to look up
	 * @return the name, or null
	 */
	public abstract String nameOf(int code);

	/**
	 * Returns the highest code in this table.
	 *
	 * @return the maximum code
	 */
	public abstract int maxCode();
}
