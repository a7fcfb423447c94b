package timing;

import app.input.InputManager;
import app.input.InputNode;

/**
 * Input node that tracks the time elapsed since {@link #startTime}.
 */
public class TimedTask extends InputNode {
	public long startTime;
	public int depth;

	public TimedTask(InputManager zManager) {
		super(zManager);
	}
	/**
	 * The event's stamp minus its start time; for a key release InputManager sets the start time
	 * to the press stamp, so this is how long the key was held. Truncated to an int.
	 */
	public final int getElapsed() {
		return (int)(stamp - startTime);
	}
}
