/*
 * The constructor starts a worker thread that calls updateLoaders about every 250 ms until destroy
 * sets stopped. When async is set, requestResource only marks work pending: update mode 1 reaches
 * onReleaseAll through updateFlags. The worker then makes one unlimited updateCounts pass over all
 * flagged entries.
 */
package app.resource;

public class AsyncResourceBank extends ResourceBank implements Runnable
{
	private boolean async, pending;
	private volatile boolean stopped;
	private Thread worker;

	public AsyncResourceBank()
	{
		if(worker == null)
		{
			worker = new Thread(this, "ResourceBankAsync");
			worker.start();
		}
	}

	@Override
	public void requestResource(int resourceId, boolean loadResource,
		int updateMode)
	{
		if(async)
		{
			if(updateMode == 1)
			{
				updateFlags(resourceId, 2);
			}
		}
		else
		{
			super.requestResource(resourceId, loadResource, updateMode);
		}
	}

	@Override
	public void destroy()
	{
		super.destroy();

		stopped = true;
	}

	@Override
	public void run()
	{
		while(!stopped)
		{
			if(async)
			{
				boolean reload = false;

				synchronized(this)
				{
					// Reading and clearing under the lock makes each pending mark trigger exactly
					// one full pass.
					reload = pending;
					pending = false;
				}

				if(reload)
				{
					updateCounts(0, -1);
				}
			}

			updateLoaders();

			try
			{
				Thread.sleep(250);
			}
			catch(InterruptedException ex) { }
		}
	}

	@Override
	protected void onReleaseAll()
	{
		super.onReleaseAll();

		if(async)
		{
			synchronized(this)
			{
				pending = true;
			}
		}
	}
}
