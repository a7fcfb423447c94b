package app.layout;

import ads.item.RasterImage;
import ads.util.ObjectBlockList;
import ads.view.Element;
import app.geom3d.BoundingBox;
import app.geom3d.Rect2D;
import app.geom3d.Shape;
import app.transform.MatrixStack;

/**
 * Abstract 2D drawing surface with a viewport, clip bounds, a current color and a stack
 * of components.
 */
public abstract class Graphics extends Element implements CoordinateMapper
{
	protected float clipX, clipY, clipW, clipH;

	/**
	 * Stack of pushed components.
	 */
	private ObjectBlockList stack = new ObjectBlockList ( 2, 2 );

	/**
	 * Paint state created by {@link #createPaintState()}.
	 */
	protected MatrixStack currentPaint;

	protected int color;

	/**
	 * The bounds used for coordinate mapping.
	 */
	protected Rect2D currentBounds;

	/**
	 * The viewport rectangle.
	 */
	private final Rect2D viewport = new Rect2D();

	/**
	 * Spare rectangle; not read in this class.
	 */
	private Rect2D savedViewport = new Rect2D();

	/**
	 * Associated delegate.
	 */
	protected final RenderDelegate context;

	/**
	 * Implemented by specific Graphics subclass for returning different paint state types.
	 *
	 * @return An instance of {@link MatrixStack}.
     */
	protected abstract MatrixStack createPaintState ();

	public abstract void drawSegment ( float x1, float y1, float x2, float y2 );

	public abstract void drawRect ( float x, float y, float w, float h );

	public abstract void drawRegion ( RasterImage src, float srcX, float srcY, float srcW, float srcH, int color, float dstX, float dstY, float dstW, float dstH );

	public void drawScaledRegion ( RasterImage src, float scaleX, float scaleY, float x, float y, int paintOp, float u1, float v1, float u2, float v2, float tgtX, float tgtY )
	{
		throw new IllegalArgumentException("Gfx.drawRegion(): Gfx subclass does not support image scaling!");
	}

	/**
	 * Pushes the given component, or pops the top one when null is passed.
     */
	private void updateStack ( Component component )
	{
		// A null component pops instead of pushing.
		if ( component == null )
			stack.removeAt ( stack.size() - 1 );
		else
			stack.add ( component );
	}

	public Graphics ( RenderDelegate target, int type )
	{
		// A null target gives a null host to the base element.
		super ( target == null ? null : target.getHost(), 101, type );

		context = target;
		// Runs inside the base constructor, so a subclass override sees its own fields before
		// their initializers run.
		currentPaint = createPaintState ();
		// Aliases the viewport, so mapping follows later viewport changes.
		currentBounds = viewport; // we start with the viewport bounds
	}

	/**
	 * Utility method -- maps a normalized x-coordinate to the local context.
	 */
	@Override
	public final float mapX ( float f )
	{
		return LayoutUtils.toLocalX ( currentBounds, f );
	}

	/**
	 * Utility method -- divides an x-coordinate by the width of the current bounds.
	 */
	@Override
	public final float unmapX ( float f )
	{
		// A zero-width bounds gives infinity or NaN.
		return f / currentBounds.width;
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();

		// Pops every component until the stack is empty.
		while ( getStackTop () != null )
			popElement ();
	}

	/**
	 * Utility method -- maps a normalized y-coordinate to the local context.
	 */
	@Override
	public final float mapY ( float f )
	{
		return LayoutUtils.toLocalY ( currentBounds, f );
	}

	/**
	 * Gets the {@link Component} atop the stack, or null if the stack is empty.
     */
	public final Component getStackTop ()
	{
		// The cast assumes only Components are pushed, which updateStack guarantees.
		return stack.size() == 0 ? null : (Component) stack.lastElement();
	}

	/**
	 * Pushes the given component onto the stack.
	 *
	 * @param component The pushed component. If this is null, a pop is indicated.
     */
	public void pushElement ( Component component, Object params )
	{
		updateStack ( component );
	}

	/**
	 * Utility method that calls {@link #applyColor(int, int)} with flag 1.
	 */
	public void setColor ( int argb )
	{
		applyColor ( argb, 1 );
	}

	/**
	 * If bit 1 of the flags is set, sets the color and calls {@link #fillRectangle(float, float, float, float)}
	 * with the clip bounds.
     */
	public void applyColor ( int argb, int flags )
	{
		if ( (flags & 1) != 0 )
		{
			setColorInt ( argb );

			fillRectangle ( clipX, clipY, clipW, clipH );
		}
	}

	public abstract void fillRectangle ( float x, float y, float w, float h );

	/**
	 * Returns the color last passed to {@link #setColorInt(int)} (ARGB32).
	 *
	 * @see ColorUtil#getChannel(int, int) potentially needed to translate this value.
     */
	public final int getColor ()
	{
		return color;
	}

	/**
	 * Gets a reference to the current viewport extent.
     */
	public final Rect2D getViewport()
	{
		return viewport;
	}

	/**
	 * @return The height of the viewport.
     */
	public final int getViewportHeight()
	{
		return viewport.height;
	}

	/**
	 * @return The width of the viewport.
     */
	public final int getViewportWidth()
	{
		return viewport.width;
	}

	/**
	 * Sets the viewport rectangle and sets the clip bounds to it.
	 */
	protected void setViewport ( int x, int y, int width, int height )
	{
		viewport.set ( x, y, width, height );
		// Every viewport change discards any clip set earlier.
		setClipBounds ( x, y, width, height ); // set initial clip to viewport
	}

	/**
	 * Stores the clip bounds.
	 */
	public void setClipBounds ( float x, float y, float w, float h )
	{
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	/**
	 * Based on whatever {@link Shape} implementer is passed, calls {@link #setBoundsFrom(Rect2D)}
	 * or {@link #setClipBounds(float, float, float, float)}.
     */
	public void setBounds ( Shape source )
	{
		if ( source instanceof BoundingBox)
		{
			BoundingBox box = (BoundingBox) source;
			float x = box.minX;
			float y = box.minY;

			// Converts min/max to position and size: min (10, 20) and max (50, 80) give 40 by 60.
			setClipBounds(x, y, (box.maxX - x), (box.maxY - y));
		}
		else if ( source instanceof Rect2D)
		{
			// Shapes that are neither a BoundingBox nor a Rect2D are ignored.
			setBoundsFrom((Rect2D) source);
		}
	}

	/** Same as {@link #setColorInt(int)}, but fades the given input color (if alpha is not 255). */
	public final void setColorAlpha ( int color, int alpha )
	{
		// Fading scales all four channels, including alpha.
		if ( alpha != 0xFF )
			color = ColorUtil.fadeColor(color, alpha);

		setColorInt ( color );
	}

	/**
	 * Like {@link #setClipBounds(float, float, float, float)}, but uses the given {@link Rect2D}.
     */
	public void setBoundsFrom ( Rect2D e )
	{
		setClipBounds ( e.left, e.top, e.width, e.height );
	}

	/**
	 * Sets the current color (ARGB).
	 *
	 * @see #setColor(int)
     */
	public void setColorInt ( int color )
	{
		this.color = color;
	}

	/**
	 * Utility method -- divides a y-coordinate by the height of the current bounds.
	 */
	@Override
	public final float unmapY ( float f )
	{
		return f / currentBounds.height;
	}

	public final void setViewportRect ( int left, int top, int width, int height )
	{
		// Skipping an unchanged rectangle keeps a clip set after the last viewport change.
		if ( !viewport.matches ( left, top, width, height ) )
			setViewport ( left, top, width, height );
	}

	/**
	 * Pops the top {@link Component} off the stack.
	 */
	public void popElement () { updateStack ( null ); }
}
