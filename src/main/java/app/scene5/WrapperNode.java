package app.scene5;

import app.layout.ChannelNode;
import app.layout.Drawable2;

/**
 * A scene node that wraps a single child node.
 * 
 */
public class WrapperNode extends SceneNode implements Drawable2
{
protected WrapperNode( WrapperNode node )
{
	super( node );
}

public WrapperNode( SceneLayerBase sc , int ty , int flgVal )
{
	super( sc , ty , flgVal );
}

/**
 * Put the wrapped node in this node's place in the parent and destroy this node.
 * 
 * @return True if there was a wrapped node.
 */
@Override
public boolean isActive3()
{

	SceneNode parent = getParent();
	SceneNode tr = getRootNode();
	if ( tr != null )
	{
		// This is read before the splice. The flag at (2, 1) is cleared afterwards only when this
		// read found it unset.
		boolean alsoRemove = tr.containsAnyAt( 2 , 1 );
		// The index is taken before the child is moved so the wrapped node lands in this node's
		// slot. parent must not be null.
		int idx = parent.indexOfChild( this );
		// Detach the wrapped node from this wrapper.
		setFirstChild( null );
		// Add the wrapped node in this node's place.
		parent.setChildAt( idx , tr );
		// Pass this node's transform on to it.
		tr.getTransformSynced().composeWith( 0 , getLocalTransform() );
		if ( alsoRemove == false )
		{
			tr.clearAt( 2 , 1 );
		}
		// destroy runs only after the wrapped node has been detached and placed in the parent.
		destroy();
		return true;
	}

	return false;
}

@Override
public final SceneNode getRootNode()
{
	return childAt( 0 );
}

@Override
public void setEnabled( boolean alsoRemove )
{
	super.setEnabled( alsoRemove );
	SceneNode tr = getRootNode();
	// Only a ChannelNode child follows this node's enabled state.
	if ( tr instanceof ChannelNode )
	{
		tr.setEnabled( alsoRemove );
	}
}

public void setFirstChild( SceneNode ousrc )
{
	setChildAt( 0 , ousrc );
}
}
