/*
 * Default ResourceLoader behaviour: reload does nothing, only types 0 and 1 are supported, and no
 * extension or type names are given.
 */
package app.resource;

public abstract class DefaultResourceLoader implements ResourceLoader
{
	@Override
	public void reload()
	{
	}

	@Override
	public boolean supportsType(int type)
	{
		return ((type == 0) ||
			(type == 1));
	}

  @Override
  public String getExtension(int type)
  {
    return null;
  }

	@Override
	public String[] getTypeNames(int type)
	{
		return null;
	}
}
