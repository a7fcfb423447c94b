package app.scene5;

/**
 * Search helpers for {@link ChildContainer} objects.
 * 
 */
public abstract class ChildSearch
{
/**
 * @return The index of the first child with the given id, or -1.
 * @param target
 *            The indexing container.
 * @param id
 *            The child id.
 */
public static int indexOfId( ChildContainer target , int id )
{
	int sz = target.childCount();
	for ( int i = 0 ; i < sz ; i++ )
	{
		SceneNode child = target.getChild( i );
		// Every child must be non-null. With duplicate ids, the first match wins.
		if ( child.getId() == id )
		{
			return i;
		}
	}
	return -1;
}
}
