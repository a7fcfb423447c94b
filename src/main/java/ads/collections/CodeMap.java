package ads.collections;

/**
 * Bidirectional code {@literal <}{@literal -}{@literal >} name mapping with no formatting semantics.
 */
public interface CodeMap
{
	/**
	 * Returns the name for a code; for unknown codes, {@code null} or the code's string form, depending on the
	 * implementation's settings.
	 *
	 * @param code the code to name
	 *
	 * @return the name
	 */
	public String nameOf(int code);

	/**
	 * Returns the code for a name. Names not in this map may fall back to numeric parsing.
	 *
	 * @param name the name to code
	 *
	 * @return the code
	 */
	public int codeOf(String name);
}
