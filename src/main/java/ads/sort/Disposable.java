package ads.sort;

/**
 * Any class whose instances have a method that should be invoked when it will
 * not be used again.
 *
 *
 */
public interface Disposable {

	/**
	 * Called to destroy the object in a way that reduces memory usage.
	 */
	public void destroy();

}
