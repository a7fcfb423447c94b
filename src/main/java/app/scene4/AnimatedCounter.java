package app.scene4;

import ads.item.TextLabel;
import ads.loader.UiScene;
import ads.request.GameLevel;
import app.scene5.SceneNode;

/**
 * Counter that eases its displayed number toward a target value each tick, rendering into a
 * subclass-supplied label.
 */
public abstract class AnimatedCounter extends SceneNode {

	private StringBuffer target;
	private int rate;
	private int value, shown;
	private boolean done;

	private GameLevel target3;

	/**
	 * Constructor.
	 * @param game instance opaque object
	 * @param width preferred width of the control
	 * @param height preferred height of the control
	 * @param rate per-mille share of the remaining difference applied on each update
	 */
	public AnimatedCounter(UiScene game, int width, int height, int rate) {
		super(game, width, height);

		done = false;
		// MIN_VALUE marks "nothing shown yet", so the first update jumps straight to the value.
		shown = Integer.MIN_VALUE;
		value = 0;
		target = new StringBuffer(16);

		setRate(rate);
	}

	/**
	 * Returns the text view that shows the counter.
	 * @return visual target
	 */
	protected abstract TextLabel createTargetView();

	/**
	 * Moves the shown value towards the counter value and updates the text view (if needed).
	 * @param elapsedTime time value passed by the caller
	 * @param interpolate whether to step gradually instead of jumping to the value
	 */
	private void updateValue(int elapsedTime, boolean interpolate) {
		if (shown == value) {
			return;
		}
		// With no label, shown is left unchanged and the update is retried on the next call.
		TextLabel textView = createTargetView();

		if (textView != null) {

			if (shown == Integer.MIN_VALUE || !interpolate) {
				shown = value;
			} else {
				int remaining = value - shown;
				// The rate is per mille of the remaining gap: rate 250 and gap 100 give a step of
				// 25.
				int delta = rate * remaining / 1000;
				// always make progress when the step rounds to zero
				if (delta == 0) {
					// With rate 250 and gap 3, 750/1000 truncates to 0, so the step takes the
					// whole gap.
					delta = remaining;
				}
				shown += delta;
				// Only upward overshoot is clamped. Downward steps stay within the gap while rate
				// is at most 1000.
				if (shown > value) {
					shown = value;
				}
			}
			// The same buffer is refilled on every update instead of building a new string.
			target.setLength(0);
			target.append(shown);
			textView.setText(target);
		}

	}

	/**
	 * Periodic update: pulls the score from the target and animates the shown value.
	 */
	@Override
	protected void onStateChanged(int currentState) {
		super.onStateChanged(currentState);

		GameLevel model = getTarget();

		if (model != null) {

			// After hasLastState, the score is no longer pulled, and done makes updateValue jump
			// instead of easing.
			if (!done) {
				// we need to check on the model if done
				setValue(model.getScoreAt(0));
				if (model.hasLastState()) {
					done = true;
				}
			}


			// update value to the value indicated by the model
			updateValue(currentState, !done);

		}


	}

	protected GameLevel getTarget() {
		return target3;
	}

	/**
	 * Set the value of the counter
	 * @param newValue value to set
	 */
	public void setValue(int newValue) {
		this.value = newValue;
	}

	/**
	 * Return the current counter value
	 * @return current counter value
	 */
	public final int getValue() {
		return value;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	protected void onTargetChanged(GameLevel target) {
	}

	/**
	 * Change target of this counter
	 * @param target counter target
	 */
	public final void setTarget(GameLevel target) {
		// A null target leaves onStateChanged idle and removes the children.
		this.target3 = target;
		done = false;

		if (target != null) {
			onTargetChanged(target);
			// A new target shows its value at once, without easing.
			updateValue(0, false);
		} else {
			destroyChildren();
		}
	}

}
