package app.layout;

import ads.item.RasterImage;
import app.scene5.SceneNode;
import app.transform.DefaultStyle;

/**
 * Component that renders a {@link SceneNode} into the viewport of the given {@link Graphics},
 * through a background widget when one is set.
 */
public class ImageLayer extends Component implements Renderable
{
	/**
	 * The background widget bound via {@link #setResources(AbstractWidget, SceneNode, RasterImage)}.
	 */
	private AbstractWidget background;
	/**
	 * The scene node bound via {@link #setResources(AbstractWidget, SceneNode, RasterImage)}.
	 */
	private SceneNode image;
	/**
	 * Image bound via {@link #setResources(AbstractWidget, SceneNode, RasterImage)}.
	 */
	private RasterImage region;

	/**
	 * Viewport width passed to the constructor.
	 */
	private final int width;
	/**
	 * Viewport height passed to the constructor.
	 */
	private final int height;

	/**
	 * Instantiates a renderer for the given delegate with the given viewport size.
	 *
	 * @param width The pixel width of the viewport.
	 * @param height The pixel height of the viewport.
     */
	public ImageLayer ( RenderDelegate target, int width, int height )
	{
		super ( target );

		this.width = width;
		this.height = height;
	}

	@Override
	public void resize ( int width, int height )
	{

	}

	@Override
	public void render ( Graphics g )
	{
		// Applied on every render; Graphics resets clip bounds only when the rectangle actually
		// differs.
		g.setViewportRect ( 0, 0, width, height );

		// A background takes precedence; the node is painted directly only when there is no
		// background and it is a PaintCallback.
		if ( background != null )
		{
			// The background is sized to the full viewport before each draw.
			background.setBoundsRect ( 0, 0, width, height );
			background.draw ( g, image, 255, 12 );
		}
		else if ( image instanceof PaintCallback )
			((PaintCallback) image).paint ( g, DefaultStyle.IDENTITY, 255 );
	}

	@Override
	public final void prepare ()
	{
		// dispatch this component
		target.dispatch ( this, null, asRenderable () );
	}

	@Override
	public Object getValue ( int index )
	{
		return null;
	}

	@Override
	public void setValue ( int index, Object value )
	{

	}

	/**
	 * Binds the given background, scene node and image, then calls {@link #prepare()}.
	 *
	 * @param image The scene node to render; painted directly when no background is set and
	 * it is a {@link PaintCallback}.
     */
	public void setResources ( AbstractWidget background, SceneNode image, RasterImage region )
	{
		this.background = background;
		this.image = image;
		this.region = region;

		// Every rebinding re-dispatches this layer to the delegate, even when the resources are
		// unchanged.
		prepare ();
	}

	@Override
	public void reset ()
	{

	}

	/**
	 * @return The viewport height passed to the constructor.
     */
	public final int getHeight ()
	{
		return height;
	}

	public final Renderable asRenderable ()
	{
		// This layer is its own Renderable; prepare dispatches this reference.
		return this;
	}

	protected final RasterImage getRegion ()
	{
		return region;
	}

	/**
	 * @return The viewport width passed to the constructor.
     */
	public final int getWidth ()
	{
		return width;
	}

	@Override
	public void release () {}
}
