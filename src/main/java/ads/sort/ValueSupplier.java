package ads.sort;

/**
 * A class which returns a stored value in an interface-independent way.
 * 
 *
 */
public interface ValueSupplier {
	
	/**
	 * Implementations decide the value; callers receive it as a plain Object.
	 */
	public Object get ();

}
