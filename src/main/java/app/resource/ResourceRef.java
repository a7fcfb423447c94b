/*
 * A lazy handle to a bank resource by type and name. setLoaded(true) requests an index with flag
 * 1, and tryAcquire later fetches the data once and calls release on Retainable data.
 * setLoaded(false) releases the bank entry and forgets both. Type -1 disables all three.
 */
package app.resource;

import app.refs.Retainable;

public class ResourceRef
{
	private String name;
	private int type;
	private Object value;
	private int index = -1;

	public ResourceRef(int type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public boolean tryAcquire(ResourceBank bank)
	{
		if(type == -1 || index == -1 || value != null) return false;

		Object data = bank.getResourceData(index);
		if(data instanceof Retainable) {
			((Retainable)data).release();
		}

		this.value = data;
		return true;
	}

	public final Object getValue()
	{
		return value;
	}

	public final boolean hasValue()
	{
		return getValue() != null;
	}

	public void setValue(Object data)
	{
		value = data;
	}

	public void setLoaded(ResourceBank bank, boolean loaded)
	{
		if(type == -1) return;

		if(loaded)
		{
			if(value == null)
			{
				index = bank.requestIndex(name, type, 1);
			}
		}
		else
		{
			if(value != null || index != -1)
			{
				bank.releaseResource(index, true);
				value = null;
				index = -1;
			}
		}
	}
}
