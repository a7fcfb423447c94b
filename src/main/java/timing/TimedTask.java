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
	 * currentTime comes from InputNode. The difference is truncated to an int.
	 */
	public final int getElapsed() {
		return (int)(currentTime - startTime);
	}
}
