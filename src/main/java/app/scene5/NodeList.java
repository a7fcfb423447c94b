/*
 * Adapts a block list to ChildContainer, storing children in SceneNode-typed arrays from the
 * shared factory; each container method forwards to a single list call, and getChild casts the
 * stored element back.
 */
package app.scene5;

import ads.util.ObjectBlockList;

public class NodeList extends ObjectBlockList implements ChildContainer
{

/**
 * Construct a list that stores its elements in SceneNode arrays.
 */
public NodeList( int g , int n )
{
	super( g , n , NodeArrayFactory.getInstance() );
}

@Override
public final void removeChild( SceneNode node )
{
	super.remove( node );
}

@Override
public final void addChild( SceneNode node )
{
	super.add( node );
}

@Override
public final SceneNode getChild( int idx )
{
	return ( SceneNode ) get( idx );
}

@Override
public final int childCount()
{
	return size();
}
}
