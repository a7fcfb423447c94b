package app.resource;

import app.cloud.CloudHandler;
import app.account.CloudIdUtil;
import app.account.CloudListener;
import app.uri.UriUtil;
import java.io.IOException;
import java.util.Hashtable;

public abstract class CloudResourceLoader extends DefaultResourceLoader
	implements CloudHandler
{
	private CloudListener cloudStore;
	private Hashtable pendingCloud;

	public CloudResourceLoader()
	{
		pendingCloud = new Hashtable(16);
	}

	/**
	 * Always reports state 2. Only an accepted cloud write reports TRUE; otherwise the entry gets
	 * bit 16. The data must be a byte array or null.
	 */
	@Override
	public void writeResource(Resource entry, Object data,
		ResourceInfo contentInfo) throws IOException
	{
		boolean handled = false;

		if(cloudStore != null)
		{
			String uri = entry.getName();
			String scheme = UriUtil.getScheme(uri);

			if(scheme.equals("cloud"))
			{
				String storeId = CloudIdUtil.parseId(uri);

				if(storeId != null)
				{
					handled = cloudStore.onData(storeId, (byte[])data, contentInfo);
				}
			}
		}

		entry.setState(2, (handled) ? Boolean.TRUE : Boolean.FALSE);
	}

	@Override
	public void readResource(Resource entry)
		throws IOException
	{
		if(cloudStore != null)
		{
			String uri = entry.getName();
			String scheme = UriUtil.getScheme(uri);

			if(scheme.equals("cloud"))
			{
				String storeId = CloudIdUtil.parseId(uri);

				if(storeId != null)
				{
					// The entry stays pending only for ids the store already has; the store hands
					// their data back through onCloudData, which may run within hasKey. No state
					// is reported here.
					pendingCloud.put(storeId, entry);

					if(!cloudStore.hasKey(storeId))
					{
						pendingCloud.remove(storeId);
					}
				}
			}
		}
	}

	/**
	 * Completes the read waiting for the id with the data the store read back.
	 */
	@Override
	public void onCloudData(String storeId, byte[] data)
	{
		Resource entry = (Resource)pendingCloud.remove(storeId);

		if(entry != null)
		{
			entry.setState(0, data);
		}
	}

	public void setCloudStore(CloudListener cloudStore)
	{
		this.cloudStore = cloudStore;

		// Registers this loader as the store's handler. Passing null drops the reference without
		// unregistering.
		if(cloudStore != null)
		{
			cloudStore.setHandler(this);
		}
	}
}
