package ads.sort;

import ads.util.ObjectBlockList;

/**
 * Container class for operations on values and data structures.
 * All <code>static</code> methods only.
 * 
 *
 */
public abstract class ValueUtil {
	
	/**
	 * @param items the items in which to search
	 * @param filter the filter that processes all data in the
	 * list until its termination criteria is met, or until all
	 * data is processed
	 * @return the number of items in the list that passed the filter
	 */
	public static int countMatches (ObjectBlockList items,FilteredSink filter) {
		// Nulls are skipped. The returned count includes the item whose store call asked to stop.
		int count = items.getCount();
		Object obj;
		int matchCount = 0;
		for (int index = 0; index < count; index++) {
			obj = items.get(index);
			if (obj != null && filter.passesFilter(obj)) {
				matchCount++;
				// For example, if store returns 1 on the third passing item, the method returns 3
				// and offers no further items.
				if (filter.store(obj) == 1) //the sink asks to stop
					return matchCount;
			}
		}
		return matchCount;
	}
	
	/**
	 * A useful method for parsing string values read from a file
	 * into objects that can accept their values.  Note that for
	 * primitive types such as 'int', only their respective 
	 * wrappers can be constructed this way.
	 * 
	 * @param strVal the value to parse into the base class
	 * @param valueHolder specifies the type of object that the string
	 * value should be parsed into
	 * @return an object containing the result of the parsed string's
	 * values; the type of the holder will match that of the 'valueHolder'
	 * parameter; a <code>String</code> holder is returned unchanged, and
	 * <code>null</code> is returned for an unsupported holder type
	 */
	public static Object parseToSameType (String strVal,Object valueHolder) {
		// Only the holder's type matters. For a String holder, the holder itself comes back, not
		// strVal.
		if (valueHolder instanceof String) {
			//a String holder is returned as it is
		} else if (valueHolder instanceof Byte) {
			// A malformed string throws NumberFormatException from the parse call.
			valueHolder = new Byte(Byte.parseByte(strVal));
		} else if (valueHolder instanceof Short) {
			valueHolder = new Short(Short.parseShort(strVal));
		} else if (valueHolder instanceof Integer) {
			valueHolder = new Integer(Integer.parseInt(strVal));
		} else if (valueHolder instanceof Long) {
			valueHolder = new Long(Long.parseLong(strVal));
		} else if (valueHolder instanceof Float) {
			valueHolder = new Float(Float.parseFloat(strVal));
		} else if (valueHolder instanceof Double) {
			valueHolder = new Double(Double.parseDouble(strVal));
		} else valueHolder = null;
		return valueHolder;
	}

}
