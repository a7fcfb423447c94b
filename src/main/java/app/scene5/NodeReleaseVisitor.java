/*
 * Visitor sink that calls onEnter on each offered SceneNode, ignores other objects and always
 * returns 0.
 */
package app.scene5;

import ads.sort.Sink;

class NodeReleaseVisitor extends Sink
{
public NodeReleaseVisitor()
{
}

@Override
public int offer( Object o )
{
	if ( o instanceof SceneNode )
	{
		SceneNode p = ( SceneNode ) o;
		p.onEnter();
	}
	return 0;
}
}
