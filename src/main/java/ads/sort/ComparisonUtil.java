package ads.sort;

import ads.util.ObjectBlockList;
import log.Log;

/**
 * Container class for utility methods that deal with comparison functions.
 * <p>Comparison results are 1 for 'less', 2 for 'greater', 0 for 'equal' and
 * -1 for 'cannot be compared'.  Test levels are 0 (never passes), 1 (&lt;),
 * 2 (==), 3 (&lt;=), 4 (&gt;), 5 (!=), 6 (&gt;=) and 7 (always passes).
 *
 */
public abstract class ComparisonUtil {

	/**
	 * @param list the list to add to, if no match is found
	 * @param obj the object for which to search
	 * @return the first matching object found, or 'obj' if no match
	 */
	public static Orderable findOrAdd (ObjectBlockList list,Orderable obj) {
		// Level 2 means equality, so a list entry whose compareTo gives 0 against obj is returned
		// instead of adding obj as a duplicate.
		Orderable match = findMatch(list,obj,2); //test for equality
		if (match != null) return match;
		list.add(obj);
		return obj; //matching search failed
	}
	
	/**
	 * NaN on either side is neither less nor greater, so it reports 0 (equal).
	 */
	public static int compareFloat (float value,float threshold) {
		if (value < threshold)
			return 1; //less
		
		if (value > threshold)
			return 2; //greater
		
		return 0; //equal
	}
	
	public static int compareInt (int value,int threshold) {
		if (value < threshold)
			return 1; //less
		
		if (value > threshold)
			return 2; //greater
		
		return 0; //equal
	}
	
	public static boolean matchesTest (Orderable obj,Orderable threshold,int testLevel) {
		// Levels 7 and 0 are answered before the null checks, so level 7 passes even when one side
		// is null.
		if (testLevel == 7) return true; //test that always passes
		if (testLevel == 0) return false; //test that never passes
		
		//figure out whether the two objects match (under comparison rules)
		int objectResult;
		// Two nulls count as equal; one null gives -1, which fails every level below.
		if (obj == null && threshold == null) {
			objectResult = 0;
		} else if (obj == null || threshold == null) {
			objectResult = -1;
		} else if (obj != threshold) {
			objectResult = obj.compareTo(threshold);
		} else objectResult = 0;
		
		// A -1 result fails every test, including 5 (!=), so 'cannot be compared' never counts as
		// 'not equal'.
		if (objectResult == -1) return false; //objects cannot be compared
		
		//figure out which level matches
		switch (testLevel) {
			case 1: //less
				return (objectResult == 1);
			case 2: //equal
				return (objectResult == 0);
			case 3: //less or equal
				return (objectResult == 1 || objectResult == 0);
			case 4: //greater
				return (objectResult == 2);
			case 5: //not equal
				return (objectResult != 0);
			case 6: //greater or equal
				return (objectResult == 2 || objectResult == 0);
			// Unknown levels behave like level 2, while getTestSymbol rejects them.
			default:
				return (objectResult == 0);
		}
	}
	
	/**
	 * Searches for a match with the given reference object according to the
	 * test level indicated by 'matchCriterion.'
	 * 
	 * @param list the list of objects in which to search
	 * @param obj the reference object for matching
	 * @param matchCriterion the test level used for matching
	 * @return the first matching object found, or null if no match
	 */
	public static Orderable findMatch (ObjectBlockList list,Orderable obj,int matchCriterion) {
		int index = indexOfMatch(list,obj,matchCriterion);
		return (index == -1) ? null : (Orderable) (list.get(index));
	}
	
	/**
	 * Searches for a match with the given reference object according to the
	 * test level indicated by 'matchCriterion.'
	 * 
	 * @param list the list of objects in which to search
	 * @param obj the reference object for matching
	 * @param matchCriterion the test level used for matching
	 * @return the index of the first matching object found, or -1 if no match
	 */
	public static int indexOfMatch (ObjectBlockList list,Orderable obj,int matchCriterion) {
		//get the low-level array
		int nullCount = list.getNonNullCount();
		// The getNonNullCount value bounds the scan: the loop stops after that many non-null entries,
		// and null slots are skipped without counting.
		if (nullCount > 0) {
			Object [] hits = list.getData();
			int found = 0;
			for (int index = 0; found < nullCount; index++) {
				Orderable next = (Orderable) (hits [index]);
				if (next != null) {
					found++;
					// The list entry is the threshold. At level 1, a match means
					// obj.compareTo(entry) returned 1, that is, obj orders before the entry.
					if (matchesTest(obj,next,matchCriterion))
						return index;
				}
			}
		}
		return -1; //no match found
	}
	
	public static final String getTestSymbol (int testLevel) {
		String symbol;
		switch (testLevel) {
			case 1:
				symbol = "<";
				break;
			case 2:
				symbol = "==";
				break;
			case 3:
				symbol = "<=";
				break;
			case 4:
				symbol = ">";
				break;
			case 5:
				symbol = "!=";
				break;
			case 6:
				symbol = ">=";
				break;
			default:
				symbol = "";
				// An unknown level is reported through Log. If that call returns, the result is
				// the empty string.
				Log.failIllegalArgument("ComparisonUtil","getTestSymbol","No appropriate symbol for test: " + testLevel);
				break;
		}
		return symbol;
	}
	
	/**
	 * Compares two objects, considering that either can be <code>null</code>
	 * without throwing a <code>NullPointerException</code>.  Two
	 * <code>null</code> objects compare as equal; a <code>null</code> and a
	 * non-<code>null</code> object do not.
	 * 
	 * @param a the first object to compare
	 * @param b the second object to compare
	 * @return <code>true</code> if the two objects are equals under [possibly
	 * null] object identity, otherwise <code>false</code>
	 */
	public static boolean equalsNullSafe (Object a,Object b) {
		if (a == null) return (b == null); //true iff both null
		if (b == null) return false; //false since a is not null
		return a.equals(b); //defer to standard 'equals' method
	}
	
	/**
	 * Given two {@link Orderable} objects, compares them taking into account
	 * the possibility that either may be <code>null</code>.  They compare as
	 * <code>true</code> if both are <code>null</code>, or if both are
	 * non-<code>null</code> and the comparison operation returns <code>0</code>.
	 * 
	 * @param a the first object in the match
	 * @param b the second object in the match
	 * @return <code>true</code> either if both objects are equal to each other,
	 * or if both are <code>null</code>, otherwise <code>false</code>
	 */
	public static boolean equalsOrdered (Orderable a,Orderable b) {
		if (a == null) return (b == null); //true iff both null
		if (b == null) return false; //false since a is not null
		// A compareTo result of -1 (cannot be compared) counts as not equal.
		return (a.compareTo(b) == 0); //both are non-null; compare them to each other
	}

}
