package host;

import android.app.Activity;

/**
 * The engine as its Android views and services see it: the Activity that shows the game, and
 * whether the game wants the next frame drawn. The concrete engine implements it; callers reach
 * it by casting the engine.
 */
public interface ActivityHost {

	/** The Activity the engine runs in. */
	Activity getActivity();

	/**
	 * True while the engine is running and wants frames; the GL thread skips its frames
	 * otherwise.
	 */
	boolean isDrawRequested();
}
