package ads.sort;

/**
 * A class with a method that should only be called once before the
 * object in question is used.
 *
 *
 */
public interface Initializable {

	/**
	 * Called when it is safe for the reference object to
	 * interact with others of its class or of other specified
	 * classes.
	 */
	public void initialize();

}
