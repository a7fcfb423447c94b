/*
 * Flows children like wrapped lines of text each time its bounds change, using
 * LayoutUtils.flowChildren. The main and cross axes and their gaps come from setWrapParams and
 * default to axis 0, axis 1 and zero gaps. detachChild and setChildAt mark the node for update so
 * that the flow is redone after a child changes.
 */
package ui.layout;

import app.geom3d.BoundingBox;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

public class WrapLayout extends SceneNode
{
	private int		mainAlign = 0,crossAlign = 1;
	private float   mainGap,crossGap;
	
	public WrapLayout(SceneLayerBase parent)
	{
		this(parent,23,0);
	}
	
	public WrapLayout(SceneLayerBase parent,int bits,int type)
	{
		super(parent,bits);
		set(16);
	}

    @Override
    public SceneNode detachChild(int nIndex, boolean bMatch)
    {			
    	SceneNode node = super.detachChild(nIndex, bMatch);
    	markNeedsUpdate();
    	return node;
    }

    @Override
    public SceneNode setChildAt(int nIndex,SceneNode node)
    {			
    	SceneNode last = super.setChildAt(nIndex,node);
    	markNeedsUpdate();
    	return last;
    }

	public void setWrapParams(int ma,float mg,int ca,float cg)
	{
		mainAlign = ma;
		mainGap = mg;
		crossAlign = ca;
		crossGap = cg;
	}

	@Override
	protected void onBoundsChanged(BoundingBox box)
	{
		if (getChildrenCount() > 0)
			LayoutUtils.flowChildren(getChildren(),	// nodes
				box,								// containing box
				 mainAlign,mainGap,					// main axis, gap
				 crossAlign,crossGap);				// cross axis, gap
	}
	
	
}
