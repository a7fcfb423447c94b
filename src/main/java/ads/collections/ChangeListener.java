package ads.collections;

/**
 * Listener called with an object, two int values and a source object.
 */
public interface ChangeListener
{
	/**
	 * Called with the changed object, two int values and a source.
	 *
	 * @param who    the changed object
	 * @param code   the first value
	 * @param val    the second value
	 * @param source the source of the change
	 */
	public void codeChanged(Object who, int code, int val, Object source);
}
