package app.layout;

import ads.view.Element;

/**
 * Base renderer bound to a {@link RenderDelegate}, which it starts on enter and stops on exit.
 */
public abstract class Component extends Element
{
	/**
	 * Only setState changes this; it is 0 initially.
	 */
	private int state = 0;

	/**
	 * The delegate passed upon instantiation.
	 */
	protected final RenderDelegate target;

	public Component ( RenderDelegate target )
	{
		super ( null, 104 );
		// Must be non-null, since onEnter and onExit call it without a check.
		this.target = target;
	}

	/**
	 * @return True for states 2 and 3, false otherwise.
     */
	public static boolean isFinished ( int state )
	{
		return state == 2 || state == 3;
	}

	public abstract void prepare ();

	/**
	 * @return The {@link RenderDelegate} passed to the constructor.
     */
	public final RenderDelegate getTarget ()
	{
		return target;
	}

	public abstract Object getValue ( int index );

	public void onAttach ()
	{

	}

	public void onDetach ()
	{

	}

	/**
	 * Returns the state last set via {@link #setState(int)}; 0 initially.
     */
	public final int getState ()
	{
		return state;
	}

	public abstract void setValue ( int index, Object value );

	/**
	 * Sets the state of the component.
	 *
	 * @see #getState()
     */
	public void setState ( int state )
	{
		this.state = state;
	}

	/**
	 * Called from Pane.setHost when this renderer becomes bound to a pane.
	 */
	protected void onEnter ()
	{
		target.start ();
	}

	protected void onExit ()
	{
		target.stop ();
	}
}
