package app.layout;

import ads.view.Element;

/**
 * Element bound to a {@link Host}. When the bound host's renderer changes, the old
 * renderer is exited and the new one entered.
 */
public abstract class Pane extends Element
{
	/**
	 * The bound host.
	 */
	private Host host;

	/**
	 * The width of this pane, as passed to {@link #setSize(float, float)}.
	 */
	private float width = 180;

	/**
	 * The height of this pane, as passed to {@link #setSize(float, float)}.
	 */
	private float height = 180;

	public Pane ()
	{
		super ( 100 );
	}

	/**
	 * Returns the {@link Component} of the given host, or null.
	 */
	protected static Component rendererOf ( Host host )
	{
		return host == null ? null : host.getRenderer();
	}

	@Override
	protected void onDestroy ()
	{
		// Exits the current renderer, if any.
		setHost ( null );
	}

	/**
	 * @return The host, as passed to {@link #setHost(Host)}.
     */
	public final Host getHost ()
	{
		return host;
	}

	/**
	 * @return The average of the width and height set via {@link #setSize(float, float)}.
     */
	public final float getSize ()
	{
		// Example: width 100 and height 200 give 150; the defaults give 180.
		return (width + height) * 0.5f;
	}

	/**
	 * Calls {@link Component#onAttach()} on the host's renderer, if any.
     */
	public void show ()
	{
		if ( host != null )
		{
			Component renderer = host.getRenderer();

			if ( renderer != null )
				renderer.onAttach ();
		}
	}

	/**
	 * Calls {@link Component#onDetach()} on the host's renderer, if any.
	 */
	public void hide ()
	{
		if ( host != null )
		{
			Component renderer = host.getRenderer();

			if ( renderer != null )
				renderer.onDetach ();
		}
	}

	/**
	 * Binds this pane to the given host.
	 */
	public void setHost ( Host host )
	{
		// Both renderers are read before the field changes, so the old one can be exited after
		// rebinding.
		Component o = rendererOf ( this.host );
		Component n = rendererOf ( host );

		this.host = host;

		// Rebinding to a host with the same renderer neither exits nor enters it. The old renderer
		// exits before the new one enters.
		if ( o != n )
		{
			if ( o != null )
				o.onExit ();

			if ( n != null )
				n.onEnter ();
		}
	}

	/**
	 * Sets the width and height of the pane.
     */
	protected void setSize ( float width, float height )
	{
		this.width = width;
		this.height = height;
	}

	public abstract void setVisible ( boolean visible );
}
