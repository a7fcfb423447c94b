/*
 * Forwards reads and writes to the loader for the type that ResourceUtil.getResourceTypeFlag
 * derives from the entry's index. It registers itself as the entry's callback, so results come
 * back through onResult. Bit 1 enables reading and bit 2 writing; without them it reports an empty
 * read or an unsaved write at once. A successful read is wrapped with wrapObject before the entry
 * handles it.
 */
package app.resource;

import ads.render.BitFlags;
import java.io.IOException;

public abstract class WrappingResourceLoader extends BitFlags
	implements ResourceLoader, ResourceCallback
{
	protected final ResourceBank bank;
  protected final String[] types;

  public WrappingResourceLoader(ResourceBank bank,
    String[] types, int flags)
  {
    this.bank = bank;
    this.types = types;

		set(flags);
  }

  @Override
  public void reload()
  {
  }

	@Override
	public void writeResource(Resource entry, Object data,
		ResourceInfo contentInfo) throws IOException
	{
		if(containsAny(2))
		{
			int resourceId = entry.getIndex();
			int typeId = ResourceUtil.getResourceTypeFlag(resourceId);
			ResourceLoader loader = bank.getLoader(typeId);
			Object foreign = unwrapObject(resourceId, data);

			entry.setCallback(typeId, this);
			loader.writeResource(entry, foreign, contentInfo);
		}
		else
		{
			entry.setState(2, Boolean.FALSE);
		}
	}

	protected Object unwrapObject(int resourceId, Object data)
	{
		return data;
	}

  protected abstract Object wrapObject(Object data, Resource entry);

	@Override
	public void readResource(Resource entry) throws IOException
  {
		if(containsAny(1))
		{
			int typeId = ResourceUtil.getResourceTypeFlag(entry.getIndex());
			ResourceLoader loader = bank.getLoader(typeId);

			entry.setCallback(typeId, this);
			loader.readResource(entry);
		}
		else
		{
			entry.setState(0, null);
		}
  }

  @Override
  public String getExtension(int typeFlag)
  {
		String[] extensions = getTypeNames(typeFlag);
    return (extensions != null) ? extensions[0] : null;
  }

	@Override
	public final String[] getTypeNames(int type)
	{
		return types;
	}

	@Override
	public void onResult(Resource entry, int stateCode, Object data)
{
		switch(stateCode)
		{
			case 0:
			{
				// Case 0 falls through to case 2, so the wrapped data is passed on; state 1 is
				// dropped. Because setState unregisters the callback while it runs, this call
				// takes the default path.
				data = (data != null) ? wrapObject(data, entry) : null;
			}
			case 2:
			{
				entry.setState(stateCode, data);
			}
		}
	}
}
