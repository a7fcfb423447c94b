package app.scene5;

import ads.sort.Filter;

public class CollisionFilter extends Filter
{
private SceneNode owner;

/**
 * @return True if {@code o} is a scene node other than the owner, does not have flag 524288 set
 *         and is accepted by the owner.
 */
@Override
public boolean accepts( Object o )
{
	if ( ( ( o instanceof SceneNode ) && o != owner ) == true )
	{
		SceneNode child = ( SceneNode ) o;
		// Other objects and the owner itself are rejected before canAddChild is asked. Flag 524288
		// also rejects a node.
		return !child.containsAny( 524288 ) && owner != null && owner.canAddChild( child );
	}

	return false;
}
}
