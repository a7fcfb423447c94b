/*
 * A ref-counted element of type 1402 that holds an int volume.
 */
package app.slot;

import ads.view.RefCountedElement;

public abstract class Voice extends RefCountedElement {
	/**
	 * Starts at 0; setVolume stores any value unchecked.
	 */
	private int volume = 0;
	private int pendingState = -1;
	private int pendingIndex = -1;

	/**
	 * Registers as type 1402 and starts with 16 flag words.
	 */
	protected Voice(SoundEngine engine) {
		super(engine, 1402);
		ensureSize(16);
	}
	
	public final int getVolume() {
		return volume;
	}

	public final void setVolume(int volume) {
		this.volume = volume;
	}
}
