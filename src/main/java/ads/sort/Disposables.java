package ads.sort;

import ads.util.ObjectBlockList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A container class for utility operations related to disposing of objects.
 *
 */
public abstract class Disposables {

	/**
	 * Given a <code>Hashtable</code>, destroys any value that is
	 * <code>Disposable</code>, then clears the <code>Hashtable</code>.
	 *
	 * @param table the <code>Hashtable</code> whose values should be
	 * destroyed, then cleared
	 */
	public static void destroyHashtableValues (Hashtable table) {
		// An empty table is left untouched. A null table throws NullPointerException.
		if (table.size() > 0) {
			Enumeration objectEnum = table.elements();
			Object obj;
			while (objectEnum.hasMoreElements()) {
				obj = objectEnum.nextElement();
				if (obj instanceof Disposable)
					((Disposable) obj).destroy();
			}
			// Clearing happens only after every value is destroyed, so the enumeration is not
			// disturbed mid-walk.
			table.clear();
		}
	}

	/**
	 * Destroys all objects in the given list that implement
	 * <code>Disposable</code>, then clears the list.
	 *
	 * @param items the list of items to destroy
	 */
	public static void destroyListItems (ObjectBlockList items) {
		// Like indexOfMatch, this treats getNonNullCount as the number of non-null entries to visit.
		int nullCount = items.getNonNullCount();
		if (nullCount > 0) {
			Object [] allItems = items.getData();
			int found = 0;
			// The bound is re-read on every pass, so a destroy call that changes the list also
			// changes how far the scan goes.
			for (int index = 0; found < items.getNonNullCount(); index++) {
				Object obj = allItems [index];
				if (obj != null) {
					if (obj instanceof Disposable)
						((Disposable) obj).destroy();
					found++;
				}
			}
			// The list is cleared even if it holds entries that are not Disposable.
			items.clear();
		}
	}

	/**
	 * @param nullOut if <code>true</code>, then each item in the array that is
	 * <code>Disposable</code> will have its position in the array set to
	 * <code>null</code>, otherwise the data will not be touched after
	 * <code>Disposable.destroy</code> is called
	 */
	public static void destroyObjects (Object [] objects,boolean nullOut) {
		int numItems = objects.length;
		Object obj;
		for (int index = 0; index < numItems; index++) {
			obj = objects [index];
			// Entries that are not Disposable are never nulled, whatever nullOut says.
			if (obj != null && obj instanceof Disposable) {
				((Disposable) obj).destroy();
				if (nullOut) objects [index] = null;
			}
		}
	}

	/**
	 * Destroys each item in a range starting at a specific index.
	 *
	 * @param allItems the data array that contains the items
	 * @param startIndex the first index to destroy
	 * @param count the number of indices to process
	 * @param nullOut if <code>true</code>, then each value that is
	 * <code>Disposable</code> will have its position in the array set to
	 * <code>null</code>, otherwise the data will not be touched after
	 * <code>Disposable.destroy</code> is called
	 */
	public static void destroyRange (Disposable [] allItems,int startIndex,int count,boolean nullOut) {
		Disposable item;
		// The range must fit inside the array. A count of 0 does nothing.
		int limit = startIndex + count;
		for (; startIndex < limit; startIndex++) {
			item = allItems [startIndex];
			if (item != null) {
				// Each item is destroyed before its slot is cleared, so a destroy call can still
				// see the array entry.
				item.destroy();
				if (nullOut) allItems [startIndex] = null;
			}
		}
	}

	/**
	 * Destroys each item in the array that is non-<code>null</code>.
	 *
	 * @param allItems the array whose items should all be destroyed
	 * @param nullOut if <code>true</code>, then each value that is
	 * <code>Disposable</code> will have its position in the array set to
	 * <code>null</code>, otherwise the data will not be touched after
	 * <code>Disposable.destroy</code> is called
	 */
	public static void destroyArray (Disposable [] allItems,boolean nullOut) {
		destroyRange(allItems,0,allItems.length,nullOut);
	}

	/**
	 * Releases each item in a range starting at a specific index.
	 *
	 * @param allItems the data array that contains the items
	 * @param startIndex the first index to release
	 * @param count the number of indices to process
	 * @param nullOut if <code>true</code>, then each value that is
	 * <code>Releasable</code> will have its position in the array set to
	 * <code>null</code>, otherwise the data will not be touched after
	 * <code>Releasable.release</code> is called
	 */
	public static void releaseRange (Releasable [] allItems,int startIndex,int count,boolean nullOut) {
		Releasable item;
		// The same bounds rule applies as in destroyRange. A count of 0 does nothing.
		int limit = startIndex + count;
		for (; startIndex < limit; startIndex++) {
			item = allItems [startIndex];
			if (item != null) {
				// Null slots are skipped, so release runs once per non-null entry.
				item.release();
				if (nullOut) allItems [startIndex] = null;
			}
		}
	}

	/**
	 * Releases each item in the array that is non-<code>null</code>.
	 *
	 * @param allItems the array whose items should all be released
	 * @param nullOut if <code>true</code>, then each value that is
	 * <code>Releasable</code> will have its position in the array set to
	 * <code>null</code>, otherwise the data will not be touched after
	 * <code>Releasable.release</code> is called
	 * @see #releaseRange
	 */
	public static void releaseArray (Releasable [] allItems,boolean nullOut) {
		releaseRange(allItems,0,allItems.length,nullOut);
	}

}
