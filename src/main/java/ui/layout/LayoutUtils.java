package ui.layout;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import app.transform.Transform;
import ads.util.ObjectBlockList;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Utility methods for laying out the children of a node in a 3D scene:
 * pairs, wrapped lines, grids and chains along an axis.
 */


abstract public class LayoutUtils
{
	// temp vars
	
	static private final VecF3D		tv = new VecF3D();
	
	/**
	 * Place a pair of nodes either side of the target x at the specified y.
	 * 
	 * @param sa				first node
	 * @param ra				second node
	 * @param targetX			x of the parent
	 * @param targetY			y of the parent
	 * @param gap				gap between the 2 items. A positive number means a definite gap. Zero means they touch.
	 * 							Negative means overlap, or negative gap.
	 */
		
	static public void placePair(SceneNode sa,SceneNode ra,float targetX,float targetY,float gap)
	{
		// A wd of 0 disables the fit-to-width scaling.
		placePairWithGap(sa,ra,targetX,targetY,gap,0);		
	}

	/**
	 * As {@link #placePair}, but if wd is non-zero and the scaled widths plus the gap
	 * exceed it, both nodes and the gap are scaled down to fit.
	 */
	
	static public void placePairWithGap(SceneNode sa,SceneNode ra,float targetX,float targetY,float gap,float wd)
	{
		Transform trGs = sa.getTransformSynced(),trRa = ra.getTransformSynced();
		float     xGs = trGs.getScaleAxis(0),xRa = trRa.getScaleAxis(0);
		float     widthGs = sa.getBoundsNode().getSizeX() * xGs;			// scaled width
		float     widthRa = ra.getBoundsNode().getSizeX() * xRa;
		
		if (wd != 0)
		{
	        // Widths 60 and 50 with gap 10 in wd 100 give gw 120 and div 0.833. Both scales, both
	        // widths and the gap all shrink by that factor.
	        float gw = widthGs + widthRa + gap;
		
			if (gw > wd)
			{
				float div = wd/gw;
				
				trGs.setScaleXY(xGs*div);
				trRa.setScaleXY(xRa*div);
				
				widthGs *= div;
				widthRa *= div;
				gap *= div;
			}
		}
		
		// Shifting the centre by half the width difference puts the pair's outer edges symmetric
		// about targetX for nodes centred on their origin. Widths 60 and 40 with gap 10 give
		// translations targetX-25 and targetX+35, spanning -55..+55.
		float tx = targetX + (widthGs - widthRa)/2,
              h2 = gap/2;
		
		trGs.setTranslation(tx - h2 - widthGs/2,targetY,0);
		trRa.setTranslation(tx + h2 + widthRa/2,targetY,0);
	}
	
	/**
	 * Arrange children like lines of text; so long as they remain
	 * within the specified bounds, place them in a line, and wrap where needed.
	 * 
	 * @param bounds			box for the parent to lie within 
     * @param mainAlign          index of the main axis
     * @param mainGap            gap between items on the main axis
     * @param crossAlign         index of the cross axis
     * @param crossGap           gap between lines
     */
	
	public static void flowChildren(ObjectBlockList list,BoundingBox bounds,int mainAlign,float mainGap,int crossAlign,float crossGap)
	{
		// j steps over null slots but i counts only nodes, so count must be the number of non-null
		// entries.
		int	count = list.getNonNullCount();

        if (count > 0)
		{
			SceneNode[]  nodes = (SceneNode[]) list.getData();
			int		j = 0;
			float   midX,midY;
			// tv is shared with arrangeChain, so calls to these two must not overlap.
			VecF3D  mainStart = tv;
			float   rowPosY = 0,
					rowStartY = 0;
			SceneNode node;
			
			mainStart.setZero();
			
			for (int i = 0; i < count; j++)
			{
				if ((node = nodes[j]) == null)
					continue;
				
				Transform 	tFill = node.getTransformSynced();
				BoundingBox woco = node.getBoundsNode();
				
				if (woco == null)
					tFill.setTranslationVec(mainStart);
				else
				{
					midX = mainStart.getComponent(mainAlign) - woco.getMin(mainAlign);		// start adjusted
					
					// A wrapped node restarts at main position zero, not at the bounds' min. The
					// new line begins crossGap past the furthest cross extent of the previous
					// line.
					if (woco.getMax(mainAlign) + midX > bounds.getMax(mainAlign))
					{							// wrap to next line
						midX = -woco.getMin(mainAlign);
						woco.getMax(mainAlign);
						rowPosY = rowPosY + crossGap;
						rowStartY = rowPosY;
					}
					
					midY = rowStartY - woco.getMin(crossAlign);
					
					// rowPosY tracks the furthest cross edge reached on the current line.
					if (woco.getMax(crossAlign) + midY > rowPosY)
						rowPosY = woco.getMax(crossAlign) + midY;
					
					mainStart.setComponent(mainAlign,midX);
					mainStart.setComponent(crossAlign,midY);
					tFill.setTranslationVec(mainStart);
					mainStart.setComponent(mainAlign,midX + woco.getMax(mainAlign) + mainGap);						// next start x-pos
				}
				i++;
			}
		}
	}
	
	/**
	 * Align the selected nodes in a grid specified by numRows and numColumns
	 * based on their bounds within the specified box.
	 * 
	 * @param bounds			box to spread the grid over
	 * @param fill				measured cell bounds, or null to measure them here
	 */
	
	static public void arrangeGrid(ObjectBlockList list,int nIndex,BoundingBox bounds,int numColumns,int numRows,BoundingBox2 fill)
	{
		SceneNode[]  nodes = (SceneNode[]) list.getData();
		// Only a fill measured here is released at the end; a supplied fill is left to the caller.
		boolean  ownFill = fill == null;
		float    desiredWidth,desiredHeight,gapX,gapY;
		
		if (ownFill)
		{
			fill = BoundingBox2.obtain();
			measureBounds(list,nIndex,numColumns,numRows,fill);
		}
		
		desiredWidth = bounds.getSizeX() - fill.getWidth();
		desiredHeight = bounds.getSizeY() - fill.getHeight();

		// Spare room is split into equal steps. With one column or row, the step is never
		// multiplied by more than 0.
		gapX = desiredWidth;
		gapY = desiredHeight;
		
		if (numColumns > 1)
			gapX /= (numColumns-1);
		if (numRows > 1)
			gapY /= (numRows-1);
		
		for (int i = 0; i < numRows; i++)
		{
			for (int j = 0; j < numColumns; j++)
			{
				SceneNode node;
				int    gridIndex = gridIndex(nIndex,numColumns,j,i);
				
				// Indices past the array give no node, so a partly filled last page is allowed.
				if (gridIndex < nodes.length)
					node = nodes[gridIndex];
				else
					node = null;
				
				if (node != null && node.getBoundsNode() != null)
				{
					Transform tFill = node.getTransformSynced();
					
					// Cells 0..60 wide in 3 columns over a box 0..300 step by 240/2 = 120: x = 0,
					// 120, 240, so the last cell ends at 300.
					tFill.setTranslation(bounds.minX - fill.minX + j*gapX,bounds.minY - fill.minY + i*gapY,0);		// align to top left
				}
			}
		}
	    
		if (ownFill)
			BoundingBox2.clearPool();
	}

	static private int gridIndex(int nIndex,int numColumns,int column,int row)
	{
		// The order is row-major: nIndex 6, 3 columns, column 1, row 1 gives 10.
		return nIndex + row*numColumns+column;
	}

	
	/**
	 * Place count non-null children, starting at nIndex, one after another along the
	 * given axis. When fill is given, the combined bounds of the chain are aligned by it
	 * and all the children are shifted accordingly.
	 * 
	 * @param plist            children to spread out
     * @param cursor            start position, or null to start at zero and keep each child's other coordinates
	 * @param axis           the axis to spread them along
	 * @param asFrac			if not {@link Float#NEGATIVE_INFINITY}, the size used for every child along the axis
	 * @param relative			gap added after each child along the axis
	 * @param fill				alignment applied to the combined bounds, or null
	 * @param extent			if not {@link Float#NEGATIVE_INFINITY}, the furthest a child may be moved back from its current position
     * @param flag               bit 1: children without flag 1024 are left at the cursor
	 * @return true if everything placed ok, false if the max extent was breached during placement.
	 */
	
	public static boolean arrangeChain(ObjectBlockList plist,int nIndex,int count,VecF3D cursor,int axis,
                             float asFrac,float relative,VecF3D fill,
                             float extent,int flag)
	{
		boolean alldone = true;
		
		if (count > 0)
		{
            SceneNode[] list = (SceneNode[]) plist.getData();
            SceneNode   node;
            Transform   tFill;
            BoundingBox bbox,
            			temp = null;
	        float   xpos;
			VecF3D  tv = LayoutUtils.tv;
			
			if (fill != null)
			{
				temp = BoundingBox.obtainPooled();
				temp.reset();
			}

			if (cursor == null)
	        {
	            xpos = 0;
		        tv.setZero();
	        }
	        else
	        {
	            xpos = cursor.getComponent(axis);
		        tv.set(cursor);
	        }

			// As in flowChildren, count must equal the non-null entries from nIndex on.
			for (int i = 0,j = nIndex; i < count; j++)
			{
				if ((node = list[j]) == null)
					continue;

				tFill = node.getTransformSynced();
				bbox = node.getBoundsNode();
				
				if (bbox == null)
				{
					tFill.setTranslationVec(tv);									// can't align nodes with no bounds
				}
				else
                if ((flag & 1) != 0 && node.containsAny(1024) == false)
                {
                	tFill.setTranslationVec(tv);
                	if (temp != null)
                		temp.addPointVec(tv);
                }
                else
                {
					float             scale = tFill.getScaleAxis(axis);
					
					float             min,max;		
			
			        if (asFrac == Float.NEGATIVE_INFINITY)
			        {
			            min = bbox.getMin(axis);
			            max = bbox.getMax(axis);
			        }
			        else
			        {
			            min = (bbox.getExtent(axis) == 0 ? 0 : bbox.getMin(axis) / bbox.getExtent(axis)) * asFrac;
			            max = asFrac + min;
			        }
		
			        // This puts the child's scaled min at xpos: min -10 at scale 2 with xpos 50
			        // gives 70.
			        float require = xpos - min * scale;		// required left
		
			        if (extent != Float.NEGATIVE_INFINITY)
			        {
			            float gw = tFill.getAxis(axis);
		
			            // A child may move back at most extent from its current axis position. At
			            // 100 with extent 30, a required 40 becomes 70, and the call returns
			            // false.
			            if (gw - extent > require)
			            {
			                require = gw - extent;
			                alldone = false;
			            }
			        }
			        
					// With no cursor, only the axis component of each child's own translation is
					// replaced.
					if (cursor == null)
						tFill.getTranslation(tv);
					
					tv.setComponent(axis,require);										// adjusted x
					tFill.setTranslationVec(tv);
			
			        xpos = require + (max * scale + relative);				// next start x-pos
			        
			        if (temp != null)
					{
	        			temp.extendByTransformed(bbox,tFill);
					}
                }
				
				i++;
			}
			
			if (temp != null)
            {
                // The combined bounds go to the origin and are aligned by fill. That offset, plus
                // the cursor, then shifts every placed child.
                float x = -temp.minX;
                float y = -temp.minY;
                float z = -temp.minZ;

                temp.translate(x,y,z);		// move the combined bounds to the origin

	            BoundingBox result = BoundingBox.obtainPooled();

				app.layout.LayoutUtils.alignBox(temp,fill,0,result);				// relative to zero

	            if (cursor != null)
	            {
	                x += cursor.x;
	                y += cursor.y;
	                z += cursor.z;
	            }

	            x += result.minX;
	            y += result.minY;
	            z += result.minZ;

                // When the offset is zero, the second walk over the children is skipped.
                if (x != 0 || y != 0 || z != 0)
                {
        			for (int i = 0,jx = nIndex; i < count; jx++)
        			{
        				if ((node = list[jx]) == null)
        					continue;

        				tFill = node.getTransformSynced();
        				tFill.translateBy(1,x,y,z);
        				i++;
        			}
                }

		        BoundingBox.resizePool(2);
            }
		}
		
		return alldone;
	}

	static public boolean arrangeAll(ObjectBlockList plist,VecF3D cursor,int axis,float asFrac,float relative,VecF3D fill,float extent,int flag)
	{
		return arrangeChain(plist,0,plist.getNonNullCount(),cursor,axis,asFrac,relative,fill,extent,flag);
	}

	/**
	 * Scale the node's transform down so that its width does not exceed the specified maximum
	 * 
	 * @param node
	 * @param width
	 * @return the node's transform
	 */
	
	static public Transform limitWidth(SceneNode node,float width)
	{
		BoundingBox woco = node.getBoundsNode();
		Transform   tid = node.getTransformSynced();
		
		if (woco != null)
		{
			float     nodeW = woco.getSizeX();
			
			// This only ever shrinks; a node no wider than width keeps its scale.
			if (nodeW > width)
				tid.setScaleXY(width/nodeW);
		}
		
		return tid;
	}
	
	/**
	 * Scale and centre the node to fit the bounds of another node
	 * 
	 * @param parent
	 * @param child
	 */
	
	static public void fitToChild(SceneNode parent,SceneNode child)
	{
		fitToBounds(parent,child.getBoundsNode());
	}

	/**
	 * Scale and centre the node to fit the supplied bounds
	 * 
	 * @param woco
	 */
	
	static public void fitToBounds(SceneNode needle,BoundingBox woco)
	{
		BoundingBox bbox = needle.getBoundsNode();
		Transform tWrap = needle.getTransformSynced();
		
        // One scale from the tighter axis keeps proportions: bounds 200x100 into 100x100 give 0.5.
        // The translation then centres the scaled bounds.
        float scale = Math.min(woco.getSizeX()/bbox.getSizeX(),woco.getSizeY()/bbox.getSizeY());
		
        float tx = woco.getCenterX() - (bbox.minX + bbox.maxX)*scale/2;
        float ty = woco.getCenterY() - (bbox.minY + bbox.maxY)*scale/2;
        
        tWrap.setScale3(scale,scale,1);
        tWrap.setTranslation(tx,ty,0);
	}

	/**
	 * Reset the supplied bounds and expand them to the outer edges of the
	 * grid cells starting at nIndex.
	 * 
	 * @param children
	 * @param bounds
	 */
	
	static public void measureBounds(ObjectBlockList children,int nIndex,int nCols,int nRows,BoundingBox2 bounds)
	{
		SceneNode[]	list = (SceneNode[]) children.getData();
		BoundingBox wa,wb;
		
		// Only the first and last column and row are read, so interior cells never widen the
		// result.
		bounds.reset();

		for (int y = 0; y < nRows; y++)
		{
			wa = boundsAt(list,gridIndex(nIndex,nCols,0,y));							// left
			wb = boundsAt(list,gridIndex(nIndex,nCols,nCols-1,y));
				
			if (wa != null && wa.minX < bounds.minX)
				bounds.minX = wa.minX;
				
			if (wb != null && wb.maxX > bounds.maxX)
				bounds.maxX = wb.maxX;
		}
		
		for (int x = 0; x < nCols; x++)
		{
			wa = boundsAt(list,gridIndex(nIndex,nCols,x,0));							// top
			wb = boundsAt(list,gridIndex(nIndex,nCols,x,nRows-1));	
				
			if (wa != null && wa.minY < bounds.minY)
				bounds.minY = wa.minY;
				
			if (wb != null && wb.maxY > bounds.maxY)
				bounds.maxY = wb.maxY;
		}
	}
	
	// bounds of a grid cell, or null when the cell has no node
	
	static private BoundingBox boundsAt(SceneNode[] list,int index)
	{
		SceneNode node = index < list.length ? list[index] : null;
		
		return node == null ? null : node.getBoundsNode();
	}
	
	/**
	 * Set the alpha of each child of the container to the fraction of its
	 * area, computed relative to the target node, that lies inside the
	 * target node's bounds. The target must have non-zero bounds.
	 * 
	 * @param nc
	 * @param needle
	 */
	
	static public void fadeChildren(ChildContainer nc,SceneNode needle)
	{
		BoundingBox haystack = needle.getBoundsNode();
		
		if (haystack != null && haystack.isZero() == false)
		{
			int		viewNChildren = nc.childCount();
			BoundingBox	a = BoundingBox.obtainPooled();
			BoundingBox	b = BoundingBox.obtainPooled();
			
			BoundingBox inside = a;
			BoundingBox	outside = b;

			for (int i = 0; i < viewNChildren; i++)
			{
				SceneNode child = nc.getChild(i);
				int    alpha = 0;
				// A child without bounds (an empty list: a menu step that added nothing) stays at 0.
				if (child.getBoundsNode() == null) {
					child.setAlpha(alpha);
					continue;
				}
				child.getBoundsRelativeTo(needle,null,a);
					
				outside.copyFrom(haystack);
		    	// Alpha is overlap area over child area, scaled to 0..255: a child half inside
		    	// gets 127. With no overlap, or zero area, alpha stays 0.
		    	if (outside.intersectWith(inside))
				{
					float ca = inside.area();
					float oa = outside.area();
					
					if (oa > 0 && ca > 0)
						alpha = (int) (oa/ca * 255.f);		// fade
				}
		    
				child.setAlpha(alpha);
			}
			
			BoundingBox.resizePool(2);
		}
	}
  
	
}
