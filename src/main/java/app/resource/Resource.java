/*
 * One named, typed entry of a ResourceBank, holding the loaded data, state flag bits and a
 * reference count kept in the flags field. The bank's processResource drives it: loadData and
 * saveData set bit 64 and hand the entry to the loader for its type, which reports back through
 * setState. setState passes the result to a registered callback if there is one; otherwise it
 * stores the data and sets or clears bits itself.
 */
package app.resource;

import ads.render.BitFlags;
import ads.util.ObjectBlockList;
import ads.view.Element;
import app.uri.UriUtil;
import app.resid.HasId;
import java.io.IOException;
import ads.sort.Disposable;
import ads.sort.Disposables;
import app.refs.Retainable;

public class Resource extends BitFlags implements HasId, Retainable, Disposable
{
	private int id;
	final String name;
	private ResourceCallback callback;
	private Object userData;
	private int index;
	private final int type;
	Object data;
	private short flags;
	private ObjectBlockList handler;
	private final ResourceBank bank;

	Resource(ResourceBank bank, String name, int type, int flags)
	{
		id = 589505315;
		index = -1;

		this.bank = bank;
		this.name = name;
		this.type = type;

		set(flags);
	}

	public final Object getUserData()
	{
		return userData;
	}

	public final Object getData()
	{
		return data;
	}

	public String getName()
	{
		return name;
	}

	public final int getFlags()
	{
	  return flags;
	}

	public final int getIndex()
	{
		// Example: with no callback registered, index is -1, so an entry of type 3 reports 3;
		// setCallback(5, cb) makes it report 5.
		return (index == -1) ? type : index;
	}

	/**
	 * Sets bit 64, meaning in progress, and asks the loader's readResource to fill this entry. The
	 * loader reports back through setState.
	 */
	void loadData() throws IOException
	{
		set(64);
		ResourceLoader loader = bank.getLoader(type);
		loader.readResource(this);
	}

	public final void setState(int stateCode, Object value)
	{
		ResourceCallback callback = this.callback;
		if(callback != null)
		{
			// The callback is unregistered while it runs, so any setState it makes takes the
			// default path; it is restored afterwards, but index stays -1.
			setCallback(-1, null);
			callback.onResult(this, stateCode, value);
			this.callback = callback;
		}
		else switch(stateCode)
		{
			case 0:
			{
				setData(value);

				clear(64);
				if(value == null)
				{
					clearState();
				}
				break;
			}
			case 1:
			{
				setData(value);
				break;
			}
			case 2:
			{
				int saveCount = (value == Boolean.TRUE) ? 1 : 0;

				clear(64);

				if(saveCount == 0)
				{
					set(16);
				}
				break;
			}
		}
	}

	protected void clearState()
	{
	  // 71 is 64, 4, 2 and 1: the in-progress bit and the three request bits that processResource
	  // acts on. Bit 32 marks assets entries, so loadFromDisk skips them.
	  clear(71);
		set(16);

		if("assets".equals(UriUtil.getScheme(getName())))
		{
			set(32);
		}
	}

	/**
	 * Passes the current data to the loader's writeResource, along with its ResourceInfo when the
	 * data provides one.
	 */
	void saveData() throws IOException
	{
		set(64);

		ResourceInfo contentInfo = null;
		if(data instanceof HasResourceInfo)
		{
			contentInfo = (((HasResourceInfo)data).getResourceInfo());
		}

		ResourceLoader loader = bank.getLoader(type);
		loader.writeResource(this, data, contentInfo);
	}

	public void setUserData(Object userData)
	{
		this.userData = userData;
	}

	public void setData(Object object)
	{
		synchronized(this)
		{
			data = object;
		}

		// store name in loaded object
		if(object != null && object instanceof Element)
		{
			((Element)object).setName(name);
		}
	}

	public void setCallback(int type, ResourceCallback callback)
	{
		this.index = type;
		this.callback = callback;
	}
	
	@Override
	public void destroy()
	{
		if(data instanceof Disposable)
		{
			((Disposable)data).destroy();
		}
		else if(data instanceof Disposable[])
		{
			Disposables.destroyObjects((Object[])data, false);
		}

		if(handler != null)
		{
			bank.releaseList(handler, true);
		}
		
	}

  @Override
  public final int getId()
  {
    return id;
  }

	@Override
	public int acquire()
	{
		// flags doubles as the reference count; the bank treats a return of 0 from acquire as the
		// last reference gone.
		return --flags;
	}

	@Override
	public int release()
	{
		return ++flags;
	}
}
