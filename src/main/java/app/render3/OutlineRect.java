package app.render3;

import app.element.RenderContext;
import app.element.VertexBuffer3;

/**
 * Line-segment vertex buffer; each drawLine adds two vertices at z = 0.
 */
public class OutlineRect extends VertexBuffer3
{
	/**
	 * Constructs a new outline rectangle object.
	 * 
	 * @param mode the mode of the vertex data.
	 * @param c the flags of the vertex data, as built by RenderFlags.
	 */
	public OutlineRect(RenderContext owner, int mode, int c)
	{
		super(owner, c);
		addFlags(c);
		setMode(mode);
	}

	public OutlineRect(OutlineRect src)
	{
		super(src);
	}

	/**
	 * Draws a line between (x1, y1) and (x2, y2) at z = 0.
	 * @param x1 the x-coordinate of the line's first point.
	 * @param y1 the y-coordinate of the line's first point.
	 * @param x2 the x-coordinate of the line's second point.
	 * @param y2 the y-coordinate of the line's second point.
	 */
	public final void drawLine(float x1, float y1, float x2, float y2)
	{
		putVertices(x1, y1, 0, x2, y2, 0);
	}

	/**
	 * Draws the outline of the rectangle spanned by (x1, y1) and (x2, y2).
	 * @param x1 the x-coordinate of the first corner.
	 * @param y1 the y-coordinate of the first corner.
	 * @param x2 the x-coordinate of the opposite corner.
	 * @param y2 the y-coordinate of the opposite corner.
	 */
	public final void drawRect(float x1, float y1, float x2, float y2)
	{
		// Top, right, bottom and left edges in that order, each as a separate segment, so every
		// corner appears twice. Example: (0, 0, 2, 1) adds 8 vertices.
		drawLine(x1, y1, x2, y1);
		drawLine(x2, y1, x2, y2);
		drawLine(x2, y2, x1, y2);
		drawLine(x1, y2, x1, y1);
	}
	
	/**
	 * Returns a deep copy of this object.
	 */
	@Override
	public Object copy()
	{
		return new OutlineRect(this);
	}
}
