/*
 * Gets a float value when it changes.
 */
package app.slot;

public interface ValueListener {
	void onValueChanged(float v);
}
