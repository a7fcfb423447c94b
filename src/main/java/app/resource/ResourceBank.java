/*
 * Keeps an indexed list of Resource entries and a list of loaders, and takes each entry through
 * loading, saving or deleting according to its flag bits. loadIndex finds an entry by resolved
 * name or adds one, applies flags and counts a reference. Bit 8 runs processResource at once;
 * otherwise updateCounts later processes entries that carry bits 1, 2 or 4. releaseResource drops
 * references and empties the slot at zero.
 */
package app.resource;

import ads.util.ObjectBlockList;
import ads.render.FlagUtils;
import app.uri.UriUtil;
import java.io.IOException;
import log.Log;
import ads.sort.Disposable;
import ads.sort.Disposables;
import ads.sort.Matchable;
import strutil.TextUtils;

public class ResourceBank implements Disposable
{
	private ObjectBlockList loaders = new ObjectBlockList(4, 4);
	private ObjectBlockList resources = new ObjectBlockList(16, 16);
	/**
	 * Entries in progress (bit 64) minus those that also hold bit 128, as of the last
	 * updateCounts.
	 */
	private int count;
	private boolean updating;
	private int generation = 0;
	private String lastError = "";
	
	public ResourceBank()
	{
	}

	public void attachObject(int resourceId, Matchable object, int actionFlag)
	{
		Resource entry = getResourceEntry(resourceId);
		// The entry's data must be Matchable. matches runs under the entry's lock, and
		// storeResource then reapplies actionFlag, processing at once when it holds bit 8.
		Matchable target = (Matchable) entry.getData();
		
		synchronized(entry)
		{
			target.matches(object);
		}
		
		storeResource(resourceId, target, actionFlag);
	}
	
	public void moveRange(String[] types, int typeFlag, int firstIndex, int lastIndex)
	{
		// Example: firstIndex 0 and lastIndex 2 give a range of 3. Slot 0 takes slot 1's data,
		// slot 1 takes slot 2's, and slot 2 takes the old slot 0's. Both ends index rangeMap, so
		// the smaller must be 0.
		int range = Math.abs(lastIndex - firstIndex) + 1;
		int[] rangeMap = new int[range];

		// get existing bank indices for specified range
		for(int i = 0; i < range; i++)
		{
			// Flags 10 are bits 8 and 2, so each lookup processes the entry at once through
			// loadResource.
			rangeMap[i] = requestIndex(types[i], typeFlag, 10);
		}

		// extract temporary contents of first mappable resource
		// in bank array
		Object temp = getResourceData(rangeMap[firstIndex]);

		// iterate through range of resources and replace each
		// corresponding resource index with the contents from
		// an adjacent bank index
		if(firstIndex < lastIndex)
		{
			// iterate in positive direction
			for(int i = firstIndex; i < lastIndex; i++)
			{
				Object data = getResourceData(rangeMap[i + 1]);
				storeResource(rangeMap[i], data, 10);
			}
		}
		else
		{
			// iterate in negative direction
			for(int i = firstIndex; i > lastIndex; i--)
			{
				Object data = getResourceData(rangeMap[i - 1]);
				storeResource(rangeMap[i], data, 10);
			}
		}

		// assign stored contents to last bank index
		// (at opposite end of range)
		storeResource(rangeMap[lastIndex], temp, 10);
	}

	public void updateFlags(int resourceId, int flag)
	{
		int count = 0;
		// Bit 1 allows one processing action. Bit 2 alone only calls onReleaseAll. Any other flag
		// runs updateCounts with a quota of 0, which processes nothing and only recounts.
		if((flag & 1) != 0)
		{
			count = 1;
		}
		else if((flag & 2) != 0)
		{
			onReleaseAll();
			return;
		}

		updateCounts(resourceId, count);
	}
	
	protected void updateLoaders()
	{
		if(!updating)
		{
			updating = true;

			// Ask each loader to reload its resources.
			for(int i = 0, loaderCount = loaders.size();
				i < loaderCount; i++)
			{
				ResourceLoader loader = (ResourceLoader)loaders.get(i);
				loader.reload();
			}

			updating = false;
		}
	}

	protected void updateCounts(int resourceId, int maxActions)
	{
		int actionCount = 0;
		int pendingCount = 0;
		int changedCount = 0;

		for(int i = 0, resourceCount = resources.size();
			i < resourceCount; i++)
		{
			Resource entry = getResourceEntry(i);

			if(entry != null)
			{
				// Mask 7 covers request bits 1, 2 and 4. With maxActions 1 and three requesting
				// entries, the first is processed and the other two count as pending.
				if(entry.containsAny(7))
				{
					// maxActions of -1 means no limit
					boolean quotaNotReached = maxActions == -1 || (actionCount < maxActions);
					if(!quotaNotReached)
					{
						pendingCount++;
					}
					else
					{
						processResource(entry);
						actionCount++;
					}
				}
				if(entry.containsAny(64))
				{
					pendingCount++;
					if(entry.containsAny(128))
					{
						changedCount++;
					}
				}
			}
		}

		count = pendingCount - changedCount;
	}

	public void processResource(Resource entry)
	{
		try
		{
			// Only the first request bit found is handled, in the order 1, 2, 4; any other stays
			// set for a later pass.
			if(entry.containsAll(1))
			{
				loadFromDisk(entry);
			}
			else if(entry.containsAll(2))
			{
				loadResource(entry);
			}
			else if(entry.containsAll(4))
			{
				deleteResourceFile(entry);
			}
		}
		catch(IOException ex)
		{
			// A failed step clears the entry's request and in-progress bits and drops its
			// callback.
			entry.clearState();
			entry.setCallback(-1, null);
		}

		// Bit 8 is cleared whatever happened, so an immediate request is honoured once.
		entry.clear(8);
	}

	public void requestResource(int resourceId, boolean loadResource,
		int updateMode)
	{
		updateFlags(resourceId, (loadResource) ? 1
			: 2);
	}

	protected void loadResource(Resource entry) throws IOException
	{
		entry.clear(2);
		entry.saveData();
	}
	
	public void setGeneration(int generation, String error)
	{
		this.generation = generation;
		this.lastError = error;
	}

	public void releaseResource(int resourceId, boolean releaseObject)
	{
		Resource entry = getResourceEntry(resourceId);

		// acquire lowers the entry's count. At zero the slot is emptied, and the data is destroyed
		// only when releaseObject is true.
		if(entry.acquire() == 0)
		{
			removeResource(resourceId);

			if(releaseObject)
			{
				entry.destroy();
			}
		}
	}

	public void releaseObject(Object data, boolean releaseObject)
	{
		int index = ResourceUtil.indexOfTarget(resources, data);
		if(index != -1)
		{
			releaseResource(index, releaseObject);
		}
	}

	public void releaseAll(int resourceId)
	{
		Resource entry = getResourceEntry(resourceId);

		// Example: a count of 3 gives three releases, and the last destroys the data. The local
		// entry is still checked after its slot is emptied.
		while(entry.getFlags() > 0)
		{
			releaseResource(resourceId, true);
		}
	}
	
	protected void releaseList(ObjectBlockList array, boolean releaseAll)
	{
		for(int i = 0, resourceCount = array.size();
			i < resourceCount; i++)
		{
			Resource entry = (Resource)array.get(i);

			if(entry != null)
			{
				// Entries are looked up again by name with type flag 0, and one no longer in the
				// bank is skipped.
				int resourceId = indexOfName(entry.name, 0);

				if(resourceId != -1)
				{
					releaseResource(resourceId, releaseAll);
				}
			}
		}
	}

	public void storeResource(int resourceId, Object data, int flags)
	{
		Resource entry = getResourceEntry(resourceId);

		entry.setData(data);
		entry.set(flags);

		// process immediately when flag 8 is set
		if(entry.containsAll(8))
		{
			processResource(entry);
		}
	}
	
	public void addLoader(ResourceLoader loader)
	{
		if(!loaders.contains(loader))
		{
			loaders.add(loader);
		}
	}

	protected int addResource(Resource entry)
	{
		return resources.addIntoGap(entry);
	}
	
	/**
	 * Releases one reference to the entry without destroying its data.
	 *
	 * @param resourceId index of the resource entry
	 * @return the entry's data
	 */
	public Object takeResource(int resourceId)
	{
		Resource entry = getResourceEntry(resourceId);

		// The entry is fetched first because releasing may empty its slot; its data is returned
		// without being destroyed.
		releaseResource(resourceId, false);

		return entry.data;
	}

	protected void removeResource(int resourceId)
	{
		resources.set(null, resourceId);
	}
	
	@Override
	public void destroy()
	{
		Disposables.destroyListItems(resources);
	}
	
	protected void deleteResourceFile(Resource entry)
	{
		Log.unimplemented("ResourceBank", "deleteResourceFile");
	}
	
	protected ResourceLoader findLoader(int typeFlag)
	{
		// Loaders are tried in the order addLoader added them, and the first that supports the
		// type wins.
		int i = 0;
		int loaderCount = loaders.size();

		while(i < loaderCount)
		{
			ResourceLoader loader = (ResourceLoader)loaders.get(i);

			if(loader.supportsType(typeFlag))
			{
				return loader;
			}

			i++;
		}

		return null;
	}

	public final Object getResourceByName(String resource, int typeFlag)
	{
		int index = indexOfName(resource, typeFlag);

		return (index == -1) ? null : ((Resource)resources.get(index)).data;
	}

	public final int indexOfObject(Object data)
	{
		return ResourceUtil.indexOfTarget(resources, data);
	}

	public final int indexOfName(String name, int typeFlag)
	{
		return ResourceUtil.indexOfKey(resources, name, typeFlag);
	}

	protected String[] getResourceNames(int type)
	{
		ResourceLoader loader = findLoader(type);
		return (loader == null) ? null : loader.getTypeNames(type);
	}

  public String resolveName(String file, int typeFlag)
  {
    ResourceLoader loader = getLoader(typeFlag);
		// Example: a bare name with no scheme or extension gets the assets scheme and the loader's
		// extension for the type.
		String scheme = UriUtil.getScheme(file);
		String extension = UriUtil.getExtension(file);

    // fall back to "assets" and the loader's extension when missing
    return UriUtil.buildUri(
			(scheme == null) ? "assets" : scheme,
			file,
			(extension == null) ? loader.getExtension(typeFlag) : extension);
  }

	public final ResourceLoader getLoader(int type)
	{
		return findLoaderOrNull(type, false);
	}

	public final ResourceLoader findLoaderOrNull(int type, boolean resolve)
	{
		// Find loader for the type
		ResourceLoader loader = findLoader(type);

		if(loader == null)
		{
			// no loader for this type
			if(!resolve)
			{
				Log.failIllegalArgument("ResourceBank", "getLoaderForResourceType",
					"No resource loader found for resource of type: " + type);
			}
			else
			{
				return null;
			}
		}

		return loader;
	}

	public final int getCount()
	{
		return count;
	}

	public final String getLastError()
	{
		return lastError;
	}

	public final int getGeneration()
	{
		return generation;
	}

  public Resource getResourceEntry(int resourceId)
  {
    return (Resource)resources.get(resourceId);
  }

  public Object getResourceData(int assetId)
  {
    return getResourceEntry(assetId).data;
  }
	
	public int indexOfType(String name)
	{
		String extension = UriUtil.getExtension(name);
		
		// Types 0 to 20 are tried in order. The first type whose loader lists the name's extension
		// is returned, or -1 if none does.
		for(int type = 0; type < 21; type++)
		{
			String[] extensions = getResourceNames(type);
			
			if(extensions != null)
			{
				if(TextUtils.indexOfInArray(extensions, extension) != -1)
				{
					return type;
				}
			}
		}
		
		return -1;
	}

  protected void onReleaseAll() { }
	
	public int requestIndex(String name, int type, int flags)
	{
		return loadIndex(name, type, flags, null);
	}
	
	public int loadIndex(String name, int type, int flags, Object userData)
	{
		Resource entry;
		String uri = resolveName(name, type);
		int index = indexOfName(uri, 0);

		if(index == -1)
		{
			// resource not already loaded so create
			entry = new Resource(this, uri, type, flags);
			index = addResource(entry);
		}
		else
		{
			entry = getResourceEntry(index);
		}

		// Example: flags 9 (bits 1 and 8) on an entry that already has data become 0, so nothing
		// is loaded again.
		if(FlagUtils.containsAny(flags, 1) && (entry.getData() != null))
		{
			// entry already holds data: drop flags 1 and 8
			entry.set(flags & ~9); 
		}
		else
		{
			entry.set(flags);
		}

		// One reference is counted per call unless the entry carries the delete bit 4.
		if(!entry.containsAny(4))
		{
			entry.release();
		}

		if(userData != null)
		{
			entry.setUserData(userData);
		}

		if(entry.containsAny(8))
		{
			processResource(entry);
		}

		return index;
	}

	public Object loadData(String name, int type, int flags)
	{
		// Bit 8 forces processing before the data is read; a loader that reports later leaves it
		// null here.
		int index = requestIndex(name, type, flags | 8);
		Object data = getResourceData(index);
		return data;
	}

	protected void loadFromDisk(Resource entry)
		throws IOException
	{
		entry.clear(1);

		// Existing data, or bit 32 set by clearState for assets entries, skips the read.
		if((entry.data == null) && !entry.containsAny(32))
		{
			entry.loadData();
		}
	}

	public Object loadObject(String name, int type)
	{
		return loadObjectWith(name, type, null);
	}

	public Object loadObjectWith(String name, int type, Object userData)
	{
		// Flags 9 load at once; takeResource then drops the reference just counted, so the caller
		// holds none.
		int index = loadIndex(name, type, 9, userData);
		return takeResource(index);
	}
}
