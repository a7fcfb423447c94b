package ads.sort;

/**
 * An object that is either running (active) or idle.
 */
public interface Animatable {

	public boolean isActive();

}
