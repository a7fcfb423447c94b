package ui.layout;

import app.geom3d.BoundingBox;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

/**
 * Places the bounds passed on to the children at fractions of the
 * parent's bounds on each axis.
 *
 */


public class OffsetLayout extends SceneNode
{	
	private BoundingBox offset = new BoundingBox();		// min and max as fractions of the parent bounds
	
	public OffsetLayout(SceneLayerBase parent,int bits,int type)
	{
		super(parent,bits,type);
		setAt(2,4);
		// The default range 0..1 on every axis hands children the full parent box.
		setOffset(0,0,0,1,1,1);
	}
	
	@Override
	protected BoundingBox combineBounds(BoundingBox box,BoundingBox dest)
	{
		// An x range of 0.25..0.75 on a box spanning 0..200 gives children 50..150.
		dest.set(box.lerpX(offset.minX),box.lerpY(offset.minY),box.lerpZ(offset.minZ),
				 box.lerpX(offset.maxX),box.lerpY(offset.maxY),box.lerpZ(offset.maxZ));
		
		return dest;
	}

	public void setOffset(float minX,float minY,float minZ,float maxX,float maxY,float maxZ)
	{
		BoundingBox box = offset;
		
		box.minX = minX;
		box.minY = minY;
		box.minZ = minZ;
		box.maxX = maxX;
		box.maxY = maxY;
		box.maxZ = maxZ;
	}

	public void setOffsetFrom(BoundingBox box)
	{
		setOffset(box.minX,box.minY,box.minZ,box.maxX,box.maxY,box.maxZ);
	}
}
