package ads.sort;

/**
 * Any object for which only specific members of the class should
 * be used to gauge whether the object is equal to another
 * of that class.  In contrast to <code>equals(Object)</code>, the
 * object being compared does not need to be of the same class as
 * the reference object.
 *
 */
public interface Matchable {


	/**
	 * Given an object to compare, determines under its
	 * custom rules of equality whether the two objects
	 * should be treated as 'equal' to each other.  The
	 * parameters are not required to be of the same
	 * class.
	 *
	 * @param other the object with which to compare
	 * @return <code>true</code> if the two objects are
	 * deemed 'equal' to each other, otherwise
	 * <code>false</code> -- in particular, <code>null</code>
	 * should be treated as 'not equal.'
	 */
	public boolean matches (Matchable other);


}
