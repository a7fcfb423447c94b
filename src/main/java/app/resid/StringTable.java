package app.resid;

public interface StringTable {
	/**
	 * Returns the number of strings in the table.
	 * 
	 * @return the number of strings in the table
	 */
	int size();
	
	/**
	 * ResourceIds.lookupString treats a null or "#ERR#" result from this call as a missing entry.
	 */
	String lookupPair(int idx, int langid);
	
	String lookupSecond(int idx, int subid);
	
	/**
	 * Gets the key for the string at the given index.
	 * 
	 * @param idx the string index
	 * @return the key for the string at <code>idx</code>
	 */
	String getKey(int idx);

	/**
	 * Gets the string value for the data at the given index.
	 * 
	 * @param idx the string index
	 * @return  the value for the string at <code>idx</code>
	 */
	String getValueAt(int idx);

	String getString(int idx);

}
