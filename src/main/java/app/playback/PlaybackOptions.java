package app.playback;

import xmldata.XmlDataObject;

/**
 * Base class for anything which can be repeated. Holds information about how
 * many times the associated object should be repeated and what kind of action 
 * should be taken when the repeat cycle is finished. 
 * <p> 
 * Additional information can be added by derived classes.
 * 
 */
public abstract class PlaybackOptions extends XmlDataObject
{

    /**
     * Repeat count.
     * @see #getRepeatCount
     */
    private int repeatCount;
    
    /**
     * The action to take on the end of the repeat cycle.
     * @see #getEndAction
     */
    private int endAction = ACTION_HOLD;
    
    public static final int     ACTION_HOLD = 0;
    public static final int     ACTION_LOOP = 1;
    public static final int     ACTION_HIDE = 2;
    
    /**
     * Matching is exact and case-sensitive. Any value other than "loop", "hold" or "hide" throws
     * IllegalArgumentException, and a null action throws NullPointerException.
     */
    public static int parseEndAction(String action)
    {
        if (action.compareTo("loop") == 0)
            return ACTION_LOOP;
        else if (action.compareTo("hold") == 0)
            return ACTION_HOLD;
        else if (action.compareTo("hide") == 0)
            return ACTION_HIDE;
        throw new IllegalArgumentException(
                "getEndActionFromString(): " + action);
    }

    @Override
    protected boolean applyAttribute( String name, String value)
    {
        // The base class gets the first chance at every attribute. "repeatMode" is handled here
        // only if the base class did not consume it.
        boolean retVal = super.applyAttribute( name, value);
        if( !retVal)
        {
            if( name.compareTo("repeatMode") == 0 )
            {
                // A bad mode value throws here instead of returning false, so the parse fails
                // rather than skipping the attribute.
                setEndAction(parseEndAction(value));
                retVal = true;
            }
        }
        return retVal;
    }
    
    /**
     * The action to take on the end of the repeat cycle.
     * <p> 
     * <ul>
     * <li>{@link #ACTION_HOLD} <i>default action</i></li>
     * <li>{@link #ACTION_LOOP}</li>
     * <li>{@link #ACTION_HIDE}</li>
     * </ul>
     */
    public final int getEndAction() { return endAction; }
    
    /**
     * Get the repeat count. 
     */
    public final int getRepeatCount() { return repeatCount; }

    /**
     * Set the {@link #getEndAction repeat end action}.
     * @param endAction constants defined in this {@link PlaybackOptions}
     */
    public void setEndAction(int endAction) { this.endAction = endAction; }
    
    /**
     * Set the repeat count.
     * @param repeat set the repeat count
     */
    public void setRepeatCount(int repeat) { this.repeatCount = repeat; }
}
