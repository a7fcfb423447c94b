package app.layout;

import app.transform.Transform;

/**
 * Implemented by objects that can paint themselves onto a {@link Graphics}.
 */
public interface PaintCallback
{
	/**
	 * Paints onto the given graphics with the given transform and alpha.
	 */
	public void paint ( Graphics g, Transform xform, int alpha );
}
