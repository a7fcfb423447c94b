package app.layout;

import app.anim.AnimMapper;
import app.anim.ChannelCurve;
import app.anim.CurveSet;
import app.anim.KeyframeTrack;
import app.anim.MappedRange;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import ads.sort.CloneUtil;

/**
 * A {@link SceneNode} that holds a color value (channel 0) and a second value (channel 1)
 * accessible through {@link ChannelAccess}.
 */
public class ChannelNode extends SceneNode implements ChannelAccess
{
	/**
	 * Value returned for every channel index other than 1.
	 */
	private int colorValue;
	/**
	 * Value of channel 1.
	 */
	private int alphaValue;
	/**
	 * Optional animator, notified from {@link #getBehaviorLimit(int)}.
     */
	private AnimMapper channelAnimator;
	/**
	 * Flags set via {@link #setLayerFlags(int)}.
     */
	private int layerFlags = 0;

	/**
	 * Creates a node on the given layer, with both channel values set to -1.
	 *
	 * @param w The width of the node.
	 * @param h The height of the node.
     */
    public ChannelNode(SceneLayerBase layer, int w, int h, int d)
    {
		super ( layer, w, h );

		// -1 is 0xFFFFFFFF, which combineColors returns the other value for without multiplying.
		colorValue = alphaValue = -1; // opaque white by default
		set ( 1 );
		setAt ( 4, d );
    }

	/**
	 * Instantiates a node as a clone of the given node
	 *
	 * @param cs The node to clone.
     */
	public ChannelNode(ChannelNode cs)
	{
		super ( cs );

		colorValue = cs.colorValue;
		alphaValue = cs.alphaValue;
		layerFlags = cs.layerFlags;
		// The animator is cloned, not shared, so a copy's animator changes stay separate from the
		// source.
		channelAnimator = (AnimMapper) CloneUtil.cloneItem ( cs.channelAnimator );
	}

	@Override
	public boolean fill ( int index, float[] dst )
	{
		// Indices 17 and 18 are handled here only when the base class did not handle them.
		boolean result = super.fill ( index, dst );

		if ( !result )
		{
			switch ( index )
			{
				case 17:
					// dst holds four 0-1 floats in A, R, G, B order.
					setChannel ( 1, ColorUtil.packFloats ( 1, dst, 0 ) );
					result = true;
					break;

				case 18:
					// dst holds R, G, B only; packFloats leaves alpha 0, so the alpha byte of the
					// current channel 1 is kept. Example: 0x80FFFFFF with 1, 0, 0 gives
					// 0x80FF0000.
					setChannel ( 1, ColorUtil.packFloats ( 0, dst, 0 ) | (alphaValue & 0xFF000000) );
					result = true;
					break;
			}
		}

		return result;
	}

	@Override
	protected int initialSize ()
	{
		return 6;
	}

	/**
	 * Sets the alpha and calls {@link #onChannelChanged(int)} when the old and new alpha levels
	 * do not classify as 2 (see {@link ColorUtil#classifyAlpha(int, int)}).
     */
	@Override
	public void setAlpha ( int value )
	{
		// The old alpha must be read before the base call replaces it.
		int o = getAlpha ();

		super.setAlpha ( value );

		// 1 means the alpha left 255 and 0 means it became 255; other changes do not notify.
		int state = ColorUtil.classifyAlpha ( o, value );

		if ( state != 2 )
			onChannelChanged ( state );
	}

	public final KeyframeTrack getActiveKeyframe ()
	{
		// Null when there is no behavior or it has no curves.
		return behavior == null || behavior.size() == 0 ? null : behavior.curveAt( 0 ).getTrack ();
	}

	/**
	 * Called with the alpha classification when the alpha level changes between opaque and
	 * non-opaque. Default implementation does nothing.
     */
	protected void onChannelChanged ( int state )
	{

	}

	/**
	 * @return The combined color of both channel values.
     */
	public final int getCombinedColor()
	{
		return ColorUtil.combineColors(colorValue, alphaValue);
	}

	/**
	 * @return The flags set via {@link #setLayerFlags(int)}.
     */
	public final int getLayerFlags()
	{
		return layerFlags;
	}

	/**
	 * @see app.layout.ChannelAccess#getChannel(int)
     */
	@Override
	public int getChannel ( int index )
	{
		// Every index other than 1 returns the color value.
		return index == 1 ? alphaValue : colorValue;
	}

	public boolean isMasked ()
	{
		return false;
	}

	/**
	 * Sets channel 1, or otherwise the color value, calling {@link #onChannelChanged(int)} when the
	 * alpha of the color value changes between opaque and non-opaque.
     */
	@Override
	public final void setChannel ( int index, int value )
	{
		// Channel 1 changes never notify.
		if ( index == 1 ) // alpha value
			alphaValue = value;
		else
		{
			// Classified before assignment so the old and new colors are compared.
			int state = ColorUtil.classifyAlphaArgb ( colorValue, value );

			colorValue = value;

			if ( state != 2 )
				onChannelChanged ( state );
		}
	}

	/**
	 * Determines if the given node is of the same type and contains the same color value.
     */
	@Override
	public boolean acceptsChild ( SceneNode sibling )
	{
		if ( getClass() != sibling.getClass() )
			return false;

		if ( containsAnyAt( 3, 4 )
		  && sibling.containsAnyAt( 3, 4 ))
		{
			// The cast holds because both classes were checked equal above.
			ChannelNode cs = (ChannelNode) sibling;

			return colorValue == cs.colorValue;
		}
		else
			return false;
	}

	/**
	 * Sets the {@link AnimMapper} instance.
	 */
	public void setAnimator ( AnimMapper channelAnimator ) { this.channelAnimator = channelAnimator; }

	/**
	 * @return true if both nodes pass {@link SceneNode#containsAnyAt(int, int)} for flag 8, and the
	 * given node is a {@link ChannelAccess} whose channel 0 matches this node's color value.
     */
	@Override
	public boolean canAddChild ( SceneNode node )
	{
		if ( this.containsAnyAt( 3, 8 )
		  && node.containsAnyAt( 3, 8 ))
		{
			// A node that is not a ChannelAccess never passes, even with flag 8 set.
			if ( !(node instanceof ChannelAccess) )
			  return false;

			ChannelAccess iset = (ChannelAccess) node;
			return (this.colorValue == iset.getChannel ( 0 ));
		}

		return false;
	}

	/**
	 * Applies the given track at the behavior's last input time, or at 0 if there is none.
	 *
	 * @param params The track to apply.
     */
	public final void applyKeyframe ( KeyframeTrack params )
	{
		// Integer.MIN_VALUE means no input yet and maps to time 0. behavior must be non-null.
		int last = behavior.getLastInput();

		applyKeyframeAt ( params, last == Integer.MIN_VALUE ? 0 : last );
	}

	/**
	 * Sets the given track on the first curve, starting at the given time, and evaluates the node at that time.
	 */
	public void applyKeyframeAt ( KeyframeTrack params, int when )
	{
		CurveSet set = behavior;

		// Requires the behavior to have at least one curve.
		ChannelCurve curve = set.curveAt( 0 );
		curve.setTrack ( params );

		// A null track is still set on the curve, but nothing is reset or evaluated.
		if ( params != null )
		{
			MappedRange ap = curve.getRange ();

			// Mode 2 ends after the track default: when 100 with default 30 covers 100-130. Other
			// modes have no end.
			ap.setRange ( when, params.getMode () == 2 ? when + params.getDefault() : Integer.MAX_VALUE );
			ap.setOffset ( 0, when );

			set.reset ();
			evaluate ( when );
		}
	}

	public void setLayerFlags ( int flags ) { layerFlags = flags; }

	/**
	 * Calls the base method, then notifies the animator's target when the first curve's track
	 * has mode 2 and minZ is Integer.MAX_VALUE.
     */
	@Override
	protected int getBehaviorLimit ( int i )
	{
		i = super.getBehaviorLimit ( i );

		// With an animator set and minZ at Integer.MAX_VALUE, the first curve must have a track,
		// or this throws NullPointerException.
		if ( channelAnimator != null && this.minZ == Integer.MAX_VALUE )
		{
			if ( behavior.curveAt( 0 ).getTrack ().getMode() == 2 )
				channelAnimator.getTarget().onAttached ( this );
		}

		return i;
	}
}
