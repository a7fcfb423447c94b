package ui.layout;

import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

/**
 * Base class for nodes that control the layout of their children during
 * the update phase.
 */

public abstract class AbstractLayout extends SceneNode 
{
	public AbstractLayout(SceneLayerBase parent,int bits,int type)
	{
		super(parent,bits,type);
	}

	/**
	 * Every layout subclass uses an initial size of 4 instead of the base default.
	 */
	@Override
	protected int initialSize()
	{
		return 4;
	}

	/**
	 * Removes every laid-out node, the last one first.
	 */
	public void onReset()
	{
		for (int n = getChildrenCount() - 1; n >= 0; n--)
			removeChildAt(n);
	}

	/**
	 * The laid-out nodes are the children of this node.
	 */
	public int indexOf(SceneNode node)
	{
		return indexOfChild(node);
	}

	public void removeNode(SceneNode node)
	{
		removeChild(node);
	}

	public void addNode(SceneNode node)
	{
		addChild(node);
	}

	public int getCount()
	{
		return getChildrenCount();
	}

	public SceneNode getNode(int index)
	{
		return childAt(index);
	}


}
