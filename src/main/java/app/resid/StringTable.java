package app.resid;

public interface StringTable {
	/**
	 * Returns the lookup flags that getString adds to each lookup.
	 */
	int getLookupFlags();
	
	/**
	 * ResourceIds.lookupString treats a null or "#ERR#" result from this call as a missing entry.
	 */
	String lookupPair(int idx, int langid);
	
	String lookupSecond(int idx, int subid);
	
	/**
	 * Gets the string at the given index as stored, with no lookup flags applied.
	 * 
	 * @param idx the string index
	 * @return the string at <code>idx</code>
	 */
	String getRawString(int idx);

	/**
	 * Gets the string value for the data at the given index.
	 * 
	 * @param idx the string index
	 * @return  the value for the string at <code>idx</code>
	 */
	String getValueAt(int idx);

	String getString(int idx);

}
