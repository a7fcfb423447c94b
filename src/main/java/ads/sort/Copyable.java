package ads.sort;

/**
 * Any object that returns a copy of itself.  Care should be taken to accurately
 * indicate whether the copy performed is 'shallow' or 'deep' for any data that
 * can be copied separately from a primitive.  With a reference object that is
 * <code>Copyable</code>, this is typically done by performing
 * <code>((Copyable) object).copy()</code> to obtain the copy of the object's
 * sub-object.
 *
 */
public interface Copyable {

	/**
	 * @return a clone of this object
	 */
	public Object copy();

}
