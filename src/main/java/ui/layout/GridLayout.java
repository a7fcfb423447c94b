/*
 * Lays children out in pages of columns by rows cells, with the pages placed side by side along X.
 * combineBounds widens the incoming box to one box width per page. onBoundsChanged splits the box
 * into equal page widths, trims each page by the margins and measures that page's cells with
 * LayoutUtils.measureBounds. It centres the grid when the cells and gaps leave spare room, then
 * passes the page box to LayoutUtils.arrangeGrid. detachChild and setChildAt mark the node for
 * update so that removing or replacing a child leads to a new layout.
 */
package ui.layout;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import ads.util.ObjectBlockList;

public class GridLayout extends SceneNode
{	
	private int 	columns,rows;		// number of columns and rows per page
	private float 	hGap,vGap;			// desired gaps between columns and rows
	private float	left,top,right,bottom;	// margins within each page
	
	public GridLayout(SceneLayerBase parent)
	{
		this(parent,25,0);
	}
	
	public GridLayout(SceneLayerBase parent,int bits,int type)
	{
		super(parent,bits,type);
		
		set(16);
		setAt(2,4);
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

	@Override
	protected BoundingBox combineBounds(BoundingBox box,BoundingBox dest)
	{
		int	count = getChildrenCount();
		
		// With no children, or a zero column or row count from setGridParams, null is returned
		// instead of a box.
		if (count != 0 && columns != 0 && rows != 0)
		{
			int	ccount = columns*rows;
			
			// number of pages of columns*rows cells, laid out side by side
			
			count = (count-1)/ccount+1;
			
			dest.minY = box.minY;
			dest.maxY = box.maxY;
			// Y is copied unchanged and X spans one box width per page, so a box 100 wide over 2
			// pages runs from minX to minX+200.
			dest.maxX = (dest.minX = box.minX) + count*box.getSizeX();
			box = dest;
		}
		else
			box = null;
		
		return box;
	}

	final public int getAxisCount(int nAxis)
	{
		return nAxis == 0 ? columns : rows;
	}

	public void setGridParams(int columns,int rows,float hGap,float vGap,float left,float top,float right,float bottom)
	{
		this.columns = columns;
		this.rows = rows;
		this.hGap = hGap;
		this.vGap = vGap;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	/**
	 * Lays the children out page by page, each page being a grid of columns x rows.
	 * Skipped while the node has elapsed time and is flagged as animating.
	 */
	@Override
	protected void onBoundsChanged(BoundingBox box)
	{
		int	count = getChildrenCount();

		if (count > 0 && (getElapsed() <= 0 || containsAny(1048576) == false))
		{
			ObjectBlockList	children = getChildren();
			int				ccount = columns*rows;
			float   		cw,wd,height;
			BoundingBox		temp = BoundingBox.obtainPooled();
			BoundingBox2	bounds = BoundingBox2.obtain();
			float			extraX,extraY;
	
			extraX = extraY = 0;
			
			count = (count-1)/ccount+1;

			// cw is one page's share of the width and wd is that share less the margins, so 200
			// wide over 2 pages with left and right of 10 gives cw 100 and wd 80.
			cw = box.getSizeX()/count;
			wd = cw - left - right;
			height = box.getSizeY() - top - bottom;
	
			for (int i = 0,c = 0; i < count; i++)
			{
				extraX = extraY = 0;
				LayoutUtils.measureBounds(children,c,columns,rows,bounds);
				
				// A gap of Float.MAX_VALUE turns centring off on that axis. Example: cells 20
				// wide, 3 columns and hGap 5 give wx 70, which leaves extraX 5 on each side of an
				// 80 wide page.
				if (hGap != Float.MAX_VALUE)
				{
					float wx = bounds.getWidth()*columns + hGap*(columns-1);		// total bounds + gaps
					
					if (wx < wd)
						extraX = (wd - wx)*0.5f;
				}
				
				if (vGap != Float.MAX_VALUE)
				{
					float hy = bounds.getHeight()*rows + vGap*(rows-1);
					
					if (hy < height)
						extraY = (height-hy)*0.5f;
				}
				
				// i*cw shifts page i one page width right, and the extra space is taken off both
				// sides.
				temp.minX = box.minX + left + extraX + i*cw;
				temp.maxX = temp.minX + wd - extraX*2;
				temp.minY = box.minY + top + extraY;
				temp.maxY = temp.minY + height - extraY*2;
				
				LayoutUtils.arrangeGrid(children,c,temp,columns,rows,bounds);
				c += ccount;
			}
			
			// Gives back the pooled boxes taken before the loop.
			BoundingBox2.clearPool();
			BoundingBox.recyclePool();
		}
	}
}
