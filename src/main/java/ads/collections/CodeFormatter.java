package ads.collections;

/**
 * A {@link CodeMap} that also formats/parses values keyed by code.
 */
public interface CodeFormatter extends CodeMap
{

	/**
	 * Formats a code:value range, appending an optional suffix.
	 *
	 * @param code   the code
	 * @param value  the value
	 * @param suffix optional text to append, or null
	 *
	 * @return the formatted string, or null
	 */
	public String formatRange(int code, int value, String suffix);

	/**
	 * Parses a value string for a code.
	 *
	 * @param code the code
	 * @param str  the value string
	 *
	 * @return the parsed value
	 */
	public int parseValue(int code, String str);

	/**
	 * Returns the name for a value within a code scope, or {@code null}/numeric when unknown.
	 *
	 * @param code  the code scope
	 * @param value the value
	 *
	 * @return the value name, or null
	 */
	public String nameOfValue(int code, int value);
}
