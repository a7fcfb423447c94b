package timing;

import ads.sort.Disposable;
import ads.sort.IntListener;
import app.input.InputManager;

/**
 * Timed input source owned by an InputManager: created by createTimer when input starts, handed
 * the elapsed time of every frame through onIntValue, paused and resumed with the application and
 * destroyed together with its InputManager. The platform subclass supplies the device side.
 */
public abstract class FrameTimer implements Disposable, IntListener
{
	private final InputManager owner;

	protected FrameTimer(InputManager owner)
	{
		this.owner = owner;
	}

	public final InputManager getOwner()
	{
		return owner;
	}

	/** Stops delivering input while the application is paused. */
	public abstract void pause();

	/** Starts delivering input again after pause. */
	public abstract void resume();
}
