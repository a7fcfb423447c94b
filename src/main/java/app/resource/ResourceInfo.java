package app.resource;

/**
 * Describes the data a resource represents.
 */
public class ResourceInfo
{
	/**
	 * Resource.saveData passes this to loaders along with the data.
	 */
	public String path;
}
