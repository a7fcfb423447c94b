package app.resid;

import ads.util.ObjectBlockList;
import strutil.TextUtils;

public abstract class NamedLookup {
	/**
	 * Searches a list for an object having the given name.
	 * 
	 * @param list the non-null list in which to search
	 * @param name the name to search for
	 * @param matchMode the mode used to compare names
	 * @return the object with the given name, or null if none is found
	 */
	public static Named findNamed(ObjectBlockList list, String name, int matchMode) {
		int index;
		
		index = indexOfNamed(list, name, matchMode);

		// The cast cannot fail, because indexOfNamed only returns indexes of Named elements.
		return (index == -1) ? null : (Named) list.get(index);
	}

	/**
	 * Searches an array for an object having the given name.
	 * 
	 * @param array the non-null array in which to search
	 * @param name the name to search for
	 * @param matchMode the mode used to compare names
	 * @return the object with the given name, or null if none is found
	 */
	public static Named findNamedInArray(Named[] array, String name, int matchMode) {
		int index;
		
		index = indexOfNamedInArray(array, name, matchMode);

		return (index == -1) ? null : array[index];
	}

	/**
	 * Returns the index of an object in a list having the given name.
	 * 
	 * @param list the list in which to search for the object
	 * @param name the name of the object to search for
	 * @param matchMode the mode used to compare names
	 * @return the index of the object with the given name, or -1 if
	 * 	no object with such name exists
	 */
	public static int indexOfNamed(ObjectBlockList list, String name, int matchMode) {
		int index, size;
		Object obj;
		
		size = list.size();
		
		for (index = 0; index < size; ++index) {
			obj = list.get(index);
			
			// Non-Named elements, nulls included, are skipped. The first match in list order wins.
			if (obj instanceof Named) {
				if (TextUtils.matchesMode(((Named) obj).getName(), name, matchMode)) {
					return index;
				}
			}
		}
		
		return -1;
	}

	/**
	 * Returns the index of an object in an array having a given name.
	 * <code>-1</code> is returned if no object in the array has the
	 * given name.
	 * 
	 * @param array the array in which to search for the given name
	 * @param name the name to search for
	 * @param matchMode the mode used to compare names
	 * @return the index of the given name, or -1 if no object in the
	 *   array has the given name
	 */
	public static int indexOfNamedInArray(Named[] array, String name, int matchMode) {
		Named obj;
		
		for (int i = 0; i < array.length; ++i) {
			obj = array[i];

			// Null slots are skipped, and the first matching index is returned.
			if ((obj != null) && (TextUtils.matchesMode(obj.getName(), name, matchMode))) {
				return i;
			}
		}
			
		return -1;
	}

	/**
	 * Collects all members of <code>list</code> having a given name and appends them to
	 *  <code>result</code>.
	 * 
	 * @param list the list to search
	 * @param name the name to search for
	 * @param matchMode the mode used to compare names
	 * @param result the list to which matching members are appended
	 */
	public static void collectNamed(ObjectBlockList list, String name, int matchMode, ObjectBlockList result) {
		int index, size;
		Object obj;

		size = list.size();

		// Appends in list order without clearing result, so earlier contents stay and repeated
		// calls add duplicates.
		for (index = 0; index < size; ++index) {
			obj = list.get(index);

			if (obj instanceof Named) {
				if (TextUtils.matchesMode(((Named) obj).getName(), name, matchMode)) {
					result.add(obj);
				}
			}
		}
	}

	/**
	 * Uses the same filter as NonNullNameMatcher: only Named elements with a non-null name are
	 * appended after result's existing contents.
	 */
	public static void collectAllNamed(ObjectBlockList list, ObjectBlockList result) {
		int index, size;
		Object obj;

		size = list.size();

		for (index = 0; index < size; ++index) {
			obj = list.get(index);

			if ((obj instanceof Named) && (((Named) obj).getName() != null)) {
				result.add(obj);
			}
		}
	}
}
