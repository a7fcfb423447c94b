package app.layout;

/**
 * Interface for objects that hold indexed color channel values.
 */
public interface ChannelAccess
{
	/**
	 * Gets the value of a channel.
	 */
	public int getChannel ( int channel );
	
	/**
	 * Sets the value of a channel.
	 */
	public void setChannel ( int channel, int value );
}
