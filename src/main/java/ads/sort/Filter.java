package ads.sort;

/**
 * Base class for objects that decide which objects a <code>FilteredSink</code>
 * accepts.
 *
 */
public class Filter {

	/**
	 * Tests whether the given object should match against some
	 * custom condition.  Subclasses may choose to implement this
	 * as they see fit.
	 *
	 * @param obj the object to test
	 * @return <code>true</code> if the object is accepted, otherwise
	 * <code>false</code>
	 */
	public boolean accepts (Object obj) {
		// Null is accepted too. Subclasses override this to narrow what a FilteredSink stores.
		return true; //by default all its objects are permitted
	}

}
