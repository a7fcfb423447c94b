package ads.loader;

import app.format.IntPart;
import app.math.MathUtil;

/**
 * A UI element that is added to a list. It is created from an {@link ItemData}
 * and steps through its modes when its index changes.
 */
public	abstract class ListItemWidget extends PagerBase
	{
	/** Step applied when the mode changes to 2. */
	private int step;
	/** Index applied after a step, or -1 for none. */
	private int pendingIndex = -1;
	/** Data; never null. */
	private final ItemData data;
	
	protected ListItemWidget(UiScene master, int roleIndex, int initialState,
			ItemData data1) {
		super(master, roleIndex, initialState);
		this.data = data1;
		// A null anchor leaves the part unset. A widget labelled by a string id is known by it.
		if (data1.anchor != null)
			setPart(data1.anchor);
		if (data1.anchor instanceof IntPart)
			setNameHash(((IntPart) data1.anchor).getValue());
	}
	
	/** Return the mode that follows the current one. */
	@Override
	protected int getExtraMode() {
		// The mode chain is 3 -> 2 -> 4. Every other mode leads to 0.
		switch (getMode()) {
		case 2:
			return 4;
		case 3:
			return 2;
		default:
			return 0;
		}
	}
	
	public final void setActiveIfChanged(boolean flag) {
		// setActive2 keeps its state in the interactive bit; its mode 7 passes on to 0 once played.
		if (isInteractive() != flag)
			setActive2(flag);
	}
	
	public final ItemData getData() {
		return data;
	}
	
	public final UiScene getScene() {
		return (UiScene) getOwner();
	}
	
	/** Map a step to a child index; a step of 0 gives 1. */
	protected int computeStepIndex(int stepIndex) {
		if (stepIndex == 0) {
			stepIndex = 1;
		} else {
			// With bit 33554432 the index is clamped, otherwise it wraps around. With 4 slots,
			// current 3 and step 2, clamping gives 3.
			stepIndex = containsAny(33554432) ?
					MathUtil.clampInt(getPosition() + stepIndex, 0,
							getCount() - 1) :
					MathUtil.wrapInt(getPosition() + stepIndex,
							0, getCount());
		}
		return stepIndex;
	}
	
	/**
	 * @return The child index to activate when the mode changes to 0, or -1 for none.
	 */
	protected int computeDefaultIndex() {
		return containsAny(4194304) ?
				0 : -1;
	}
	
	protected final boolean isEnabledState() {
		return getMode() != 7;
	}
	
	public final boolean isInteractive() {
		return !containsAny(16777216);
	}
	
	protected void setStateAndAnimate(int step2) {
		// Bit 16777216 marks the widget as non-interactive; in that state the call does nothing.
		if (!containsAny(16777216)) {
			final int state0 = getMode();
			if (state0 == 0 || state0 == 4) {
				this.step = step2;
				setMode(3);
			} else if (state0 == 2) {
				setMode(4);
			} else {
				if (state0 == 3) {
					setMode(2);
				}
				this.step = step2;
				setMode(3);
			}
			
			// Follows getExtraMode until no mode is pending, for example 3 -> 2 -> 4.
			while (hasPendingMode()) {
				setMode(getExtraMode());
			}
			
			if (pendingIndex != -1) {
				applyPendingIndex(pendingIndex);
			}
		}
	}
	
	public void setActive2(final boolean flag) {
		setHidden(flag);
		setMode(flag ? 0 : 7);
	}
	
	public final void activate() {
		setHighlight(true);
	}
	
	public void setHighlight(boolean flag) {
		setEnabled(false);
		final app.gesture.SceneNode group = getGroup();
		group.setEnabled(flag);
		group.setDefaultFlags(flag ? 0xf : 0);
		group.setSelectable(false);
	}
	
	public void deactivate2() {
		setEnabled(false);
	}
	
	/** @param flag true makes the widget interactive and its group uncull-flagged accordingly */
	public void setHidden(boolean flag) {
		// The bit is the inverse of the flag: setHidden(true) clears it and so makes
		// isInteractive() true.
		assign(16777216, !flag);
		getGroup().setCulled(flag);
		
	}
	
	/**
	 * Sends this widget's events to {@code scene}, which handles them as one of its components.
	 */
	public void attachTo(GameScene scene) {
		addComponentIfAbsent(scene);
	}

	/**
	 * Enters the widget, so that one with a custom layout has its root, and shows it active or,
	 * when its data is disabled, inactive.
	 */
	public void start() {
		onEnter();
		setActive2(data.enabled);
	}
	
	public void setPendingIndex(int childIndex) {
		pendingIndex = childIndex;
	}
	
	/** Apply an index that was submitted earlier. */
	protected abstract void applyPendingIndex(int pendingIndex);
	
	@Override
	protected void onModeChanged(final int state0, final int state1) {
		super.onModeChanged(state0, state1);
		// With a single slot there is nothing to switch to.
		if (getCount() > 1) {
			if (state1 == 2) {
				final int index = computeStepIndex(step);
				if (index != -1)
					setValue(index);
				// The step is used once, then reset.
				step = 0;
			} else if (state1 == 0) {
				final int defaultIndex = computeDefaultIndex();
				if (defaultIndex != -1)
					setValue(defaultIndex);
			}
		}
		
		// Any mode other than 0 sets bit 4096, unless bit 512 is set.
		if (state1 != 0 && !containsAny(512)) {
			set(4096);
		}
	}
	
}
