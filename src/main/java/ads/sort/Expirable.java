package ads.sort;

/**
 * An object that can indicate that its lifetime has expired.
 * 
 *
 */
public interface Expirable extends Animatable {
	
	/**
	 * Returns true once this object's lifetime has ended.
	 */
	public boolean isExpired();

}
