package app.files;

import app.resource.Resource;
import app.resource.ResourceBank;
import app.resource.WrappingResourceLoader;

/**
 * Loader for resource type 11, the records written by ResourceUtil.saveRecord and read by
 * ResourceUtil.loadRecord: preferences, saved games, purchases and the analytics counters. The
 * bytes go through loader 0 unchanged in both directions, so a record such as "dpsf:/analytics"
 * is a plain file of that name in the app's files directory. Records carry no extension.
 */
public class FileLoader extends WrappingResourceLoader
{
	public FileLoader(ResourceBank bank)
	{
		// Bits 2 and 1: both loads and saves are forwarded to loader 0.
		super(bank, null, 3);
	}

	@Override
	public boolean supportsType(int type)
	{
		return type == 11;
	}

	/**
	 * The record's bytes are stored as they were read; ResourceUtil.readRecord decodes them.
	 */
	@Override
	protected Object wrapObject(Object data, Resource entry)
	{
		return data;
	}
}
