/*
 * Contract for objects drawn onto a Graphics, with resize, reset and release hooks.
 */
package app.layout;

public interface Renderable
{
	public void resize ( int width, int height );
	public void render ( Graphics g );
	public void reset ();
	public void release ();
}
