package ads.sort;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A container class for utility operations related to hashtables.
 *
 */
public abstract class HashtableUtil {

	/**
	 * Allocates a new <code>Hashtable</code> and adds to it each of the keys in
	 * the original table, pointing each entry to the same object (shared memory).
	 *
	 * @param original the original hashtable to copy
	 * @return the newly allocated hashtable, OR <code>null</code> if the
	 * original hashtable is <code>null</code>
	 */
	public static Hashtable copyHashtable (Hashtable original) {
		if (original == null) return null;
		// This is a shallow copy. Both tables share the value and key objects, so changes to a
		// shared value show in both. An empty original gives an empty table.
		Hashtable newTable = new Hashtable(original.size());
		Enumeration keySet = original.keys();
		Object key;
		while (keySet.hasMoreElements()) {
			key = keySet.nextElement();
			newTable.put(key,original.get(key));
		}
		return newTable;
	}

}
