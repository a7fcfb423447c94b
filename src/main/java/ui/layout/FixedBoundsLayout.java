/*
 * Reports one stored rectangle as this node's combined bounds, ignoring the boxes it is given;
 * setFixedBounds sets that rectangle from an x, y, width and height.
 */
package ui.layout;

import app.geom3d.BoundingBox;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

public class FixedBoundsLayout extends SceneNode
{
	private final BoundingBox fixedBounds = new BoundingBox();

	public FixedBoundsLayout(SceneLayerBase parent,int bits,int type)
	{
		super(parent,bits,type);
		setAt(2,4);
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox actual,BoundingBox working)
	{
		// The same field instance is returned on every call, so later setFixedBounds calls change
		// what was returned before.
		return fixedBounds;
	}

	public void setFixedBounds(float x,float y,float width,float height)
	{
		fixedBounds.setFromRect2D(x,y,width,height);
	}
}
