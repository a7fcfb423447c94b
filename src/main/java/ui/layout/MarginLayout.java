/*
 * Shrinks the box passed to children by a margin on each of six sides in combineBounds, and grows
 * the bounds it reports in applyBounds by the same margins. setSymmetricMargin and setMargin4 both
 * go through setMargin6 with zero front and back margins.
 */
package ui.layout;

import app.geom3d.BoundingBox;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

/**
 * Shrinks the bounds passed on to the children by a margin on each side,
 * and grows the bounds reported upwards by the same margin.
 *
 */
public class MarginLayout extends SceneNode
{
	private float		marginLeft,marginTop,marginFront,
						marginRight,marginBottom,marginBack;

	public MarginLayout(SceneLayerBase parent,int bits,int type)
	{
		super(parent,bits,type);
		setAt(2,type == 0 ? 4 : 128);
	}
	
	@Override
	protected BoundingBox combineBounds(BoundingBox box,BoundingBox dest)
	{
		// Mins gain their margin and maxes lose theirs, so an X range of 0 to 100 with left 10 and
		// right 5 becomes 10 to 95.
		dest.minX = box.minX + marginLeft;
		dest.minY = box.minY + marginTop;
		dest.minZ = box.minZ + marginFront;
		dest.maxX = box.maxX - marginRight;
		dest.maxY = box.maxY - marginBottom;
		dest.maxZ = box.maxZ - marginBack;
		return dest;
	}

	public void setSymmetricMargin(float x,float y)
	{
		// x is used for both left and right, and y for both top and bottom.
		setMargin4(x,y,x,y);
	}

	public void setMargin4(float left,float top,float right,float bottom)
	{
		setMargin6(left,top,0,right,bottom,0);
	}
	
	public void setMargin6(float left,float top,float front,float right,float bottom,float back)
	{
		marginLeft = left;
		marginTop = top;
		marginFront = front;
		marginRight = right;
		marginBottom = bottom;
		marginBack = back;
	}

	@Override
	public boolean applyBounds(BoundingBox woco)
	{
		// Margins are added only when the base call reports that bounds were applied; otherwise
		// the box is left as it was and false is returned.
		if (super.applyBounds(woco))
		{
			woco.minX -= marginLeft;
			woco.minY -= marginTop;
			woco.minZ -= marginFront;
			woco.maxX += marginRight;
			woco.maxY += marginBottom;
			woco.maxZ += marginBack;
			return true;
		}

		return false;
	}
}
