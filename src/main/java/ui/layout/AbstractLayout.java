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


}
