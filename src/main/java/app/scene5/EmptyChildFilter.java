package app.scene5;

import ads.sort.Filter;

public class EmptyChildFilter extends Filter
{
/**
 * @return True if the node has no children.
 */
@Override
public boolean accepts( Object o )
{
	// There is no instanceof check here, so any non-SceneNode object throws ClassCastException.
	return ( ( SceneNode ) o ).getChildrenCount() == 0;
}
}
