package ads.sort;

/**
 * An object that holds something it can give back, such as a pooled or shared resource.
 */
public interface Releasable {

	/**
	 * Gives back whatever this object holds; the object may be reused afterwards.
	 */
	public void release();

}
