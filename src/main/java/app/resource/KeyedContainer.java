/*
 * A Container that is also a ResourceLoader and maps keys to Resource entries in a Hashtable,
 * which the first putKeyed creates under tableLock. getKeyed locks the table itself, so a putKeyed
 * must have run first.
 */
package app.resource;

import ads.config.AppEngine;
import ads.view.Container;
import java.util.Hashtable;

public abstract class KeyedContainer extends Container
	implements ResourceLoader
{
	private Hashtable table;
	private final Object tableLock = new Object();

	public KeyedContainer(AppEngine env)
	{
		super(env);
	}

	protected void putKeyed(Resource entry, Object key)
	{
		synchronized(tableLock)
		{
			if(table == null) table = new Hashtable(16);
		}

		synchronized(table)
		{
			table.put(key, entry);
		}
	}

	protected Resource getKeyed(Object key)
	{
		Hashtable table = this.table;
		synchronized(table)
		{
			return (Resource)table.get(key);
		}
	}
}
