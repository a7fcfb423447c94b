package app.resource;

import app.scene5.SceneLayerBase;
import app.layout.RenderHost;
import ads.config.AppEngine;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class QueuedResourceLoader extends SceneLayerBase
	implements ResourceLoader
{
	/**
	 * Integer keys from the counter keep enqueued entries distinct.
	 */
	private int nextKey;
  private Hashtable queue;

  public QueuedResourceLoader(AppEngine env, RenderHost renderHost)
  {
		super(env, renderHost);
  }

  /**
   * Called by the resource bank to process queued resources.  The
	 * <code>processQueued</code> method is called for each queued
	 * resource.
   */
  @Override
  public void reload()
  {
    if(queue != null)
		{
			boolean fin = false;

			while(!fin)
			{
				Object key;
				Resource entry;

				// The lock covers only the removal, so processQueued runs unlocked and other
				// threads can enqueue meanwhile.
				synchronized(queue)
				{
					if(queue.isEmpty())
					{
						key = null;
						entry = null;
						fin = true;
					}
					else
					{
						// Hashtable keys come in no set order, so entries are not processed in the
						// order they were enqueued.
						Enumeration keys = queue.keys();

						// Remove the next key from the queue and then set the
						// finished (fin) flag to indicate that no more keys
						// remain if the queue is empty.
						key = keys.nextElement();
						entry = (Resource)queue.remove(key);
						// Entries added after the queue empties here wait for the next reload.
						fin = queue.isEmpty();
					}
				}

				// Key may be null if no element was removed from the queue
				// during the synchronized block, and so no processing should
				// take place.
				if(key != null)
				{
					try
					{
						processQueued(entry);
					}
					catch(IOException ex)
					{
					}
				}
			}
		}
  }

  protected synchronized void enqueue(Resource entry)
  {
		enqueueKeyed(entry, new Integer(nextKey++));
	}

	protected synchronized void enqueueKeyed(Resource entry, Object key)
	{
		if(queue == null) queue = new Hashtable(16);

		synchronized(queue)
		{
			queue.put(key, entry);
		}
	}

	/**
   * Processes a queued resource; does nothing by default.
	 *
	 * @param entry the queued resource
	 */
	protected void processQueued(Resource entry)
		throws IOException
	{
	}
}
