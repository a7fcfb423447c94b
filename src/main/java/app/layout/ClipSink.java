/*
 * Single-method interface receiving a clip rectangle as integer x, y, width and height.
 */
package app.layout;

public interface ClipSink
{
	public void setClipRect ( int x, int y, int w, int h );
}
