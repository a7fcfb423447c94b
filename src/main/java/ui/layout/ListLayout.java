package ui.layout;

import app.geom3d.BoundingBox;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import game.render.RenderUtil;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * 
 * A List is a one-dimensional layout of a series of nodes. For example:
 * a row, or a column. It is constrained on the other axis.
 *
 */


public class ListLayout extends AbstractLayout 
{
	/**
	 * startOffset is passed to arrangeAll as the size of every child; NEGATIVE_INFINITY keeps each
	 * child's own bounds.
	 */
	private int 			axis = 1;					// axis == 0 is horizontal, 1 is vertical
	private float			startOffset = Float.NEGATIVE_INFINITY,
							gap;
	private VecF3D			anchor;
	private boolean			arranged;
	private float			speed;
	private int				size;	
	//temp
	private VecF3D			cursor = new VecF3D();
	/**
	 * This is the gap used on the last pass, after onBoundsChanged has resolved the spread modes.
	 */
	private float			offset = Float.NEGATIVE_INFINITY;
	
	
	public ListLayout(SceneLayerBase parent)
	{
		this(parent,23,0);
	}
	
	public ListLayout(SceneLayerBase parent,int bits,int type)
	{
		super(parent,bits,type);
		set(16);
		setAt(2,128);
	}
	
	private void updateArrangement()
	{
		// Zero speed means no limit. Otherwise a child may move back at most speed*size/1000 per
		// pass, e.g. speed 200 with size 16 gives 3.2.
		float       maxExtent = speed == 0 ? Float.NEGATIVE_INFINITY : speed*size/1000f;
		
		// A zero cursor is passed as null, so children keep their other coordinates. arranged is
		// false when the extent held a child back.
		arranged = LayoutUtils.arrangeAll(children,cursor.isZero() ? null : cursor,axis,startOffset,offset,anchor,maxExtent,getWordAt(3));
	}
    
    @Override
    public SceneNode detachChild(int nIndex,boolean bMatch)
    {			
    	SceneNode node = super.detachChild(nIndex,bMatch);
    	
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
    
    @Override
    protected void onStateChanged(int oldState)
    {
    	super.onStateChanged(oldState);
    	
    	// While a speed-limited pass left children short, another update is requested so they keep
    	// moving.
    	if (speed > 0 && arranged == false)
    		markNeedsUpdate();
       	size = oldState;
    }
    
	@Override
	protected BoundingBox combineBounds(BoundingBox box,BoundingBox dest)
	{
		// The list axis keeps the incoming box. The other axis spans from zero to the largest
		// child value on it.
		dest.copyFrom(box);
		
		if (axis == 0)
		{
			dest.minY = 0;
			dest.maxY = RenderUtil.maxValue(children,1);
		}
		else
		if (axis == 1)
		{
			dest.minX = 0;
			dest.maxX = RenderUtil.maxValue(children,0);
		}
		
		return dest;
	}
    
	/**
	 * Mutator. Set the parameters used to arrange the children on the next
	 * layout pass.
	 * 
	 * @param dir				axis. either 0 (horizontal) or 1 (vertical)
	 * @param start				start offset
	 * @param gap				gap between rows or columns. {@link Float#MAX_VALUE} means
	 * 							spread out evenly. 1.7014117E38F spreads them out with a gap
	 * 							at both ends as well. Anything else is a definite gap.
	 * @param anchor			alignment of the arranged children; a copy is kept
	 */
	public void setListParams(int dir,float start,float gap,VecF3D anchor)
	{
		axis = dir;
		startOffset = start;
		this.gap = gap;
		this.anchor = VecF3D.copyOf(anchor);
		
		// Either spread value sets flag 4 and clears 128 at index 2; a definite gap does the
		// reverse, so only one of the two is ever set.
		if (gap == Float.MAX_VALUE || gap == 1.7014117E38F)
		{
			setAt(2,4);
			clearAt(2,128);
		}
		else
		{
			setAt(2,128);
			clearAt(2,4);
		}
	}

	public final void setListAxis(int nAxis,float spacing,int nAlignment)
	{
		setListParams(nAxis,Float.NEGATIVE_INFINITY,spacing,app.layout.LayoutUtils.createAlignment(nAlignment));
	}

	public void setSpeed(float speed)
	{
		this.speed = speed;
	}

	/**
	 * Sets the pass time in milliseconds that limits the speed until the first update reports
	 * its own.
	 */
	public void setCount(int ms)
	{
		size = ms;
	}

    /**
     * Add the world bounds of this node to the supplied bounding box.
     * When flag 1 at index 3 is set and no child is enabled, only the
     * origin is added.
     * 
     * @param woco
     */
	@Override
	public boolean applyBounds(BoundingBox woco)
	{
		if (containsAnyAt(3,1) && countEnabledChildren() == 0)
		{
			woco.addPointVec(VecF3D.ZERO);
			return true;
		}

		return super.applyBounds(woco);
	}

	@Override
	protected void onBoundsChanged(BoundingBox bounds)
	{
		if (children != null)
		{
	        int	count = children.getNonNullCount();
	        
			if (count > 0)
			{
				// cursor is reused here and read by updateArrangement, so no vector is allocated
				// per pass.
				VecF3D	offset = cursor;
				float   spread = gap;
				
				offset.setZero();
				
				if (bounds != null)
					offset.setComponent(axis,bounds.getMin(axis));
				// Even spread: extent 100, children summing 70, 4 children give 30/3 = 10 between
				// them and none at the ends. The other value gives 30/5 = 6, and the first child
				// starts 6 in; one child gets half the spare room each side.
				if (spread == Float.MAX_VALUE || spread == 1.7014117E38F)
				{
					// Without bounds, both spread modes fall back to no gap.
					spread = 0;
					if (bounds != null)
					{
						float total = RenderUtil.sumValues(children,axis);
						float delta = bounds.getExtent(axis) - total;
						
						if (gap == Float.MAX_VALUE)
						{
							if (count != 1)
								spread = delta/(count-1);
						}
						else
						{
							spread = delta/(count == 1 ? 2 : count+1);
							offset.setComponent(axis,offset.getComponent(axis) + spread);
						}
					}
				}
				
				this.offset = spread;
				updateArrangement();
			}
		}
	}

}
