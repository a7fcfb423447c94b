/*
 * Holds three objects; only the first two can be read, and only the third can be set.
 */
package app.resource;

public class ResourceSlot
{
	private Object first;
	private Object second, third;

	public final Object getFirst()
	{
		return first;
	}
	
	public final Object getSecond()
	{
		return second;
	}

	public void setThird(Object data)
	{
		third = data;
	}
}
