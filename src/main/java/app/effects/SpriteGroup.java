/*
 * Group of sprite cells that stays consistent under transforms. applyTransform moves every cell,
 * the optional clip shape, the clip bounds, the bounds, the origin point and the accumulated
 * scale, and it mirrors the base bounds and pivot frame on a negative X scale. scaled and
 * transformed work on a copy made by the copy constructor. resize converts the bounds into a
 * grid-relative frame using the pivot, and getConstraints builds its shape array once, on first
 * call.
 */
package app.effects;

import ads.item.GridFrame;
import ads.sort.CloneUtil;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Polygon2D;
import app.geom3d.Shape;
import app.geom3d.Shape2D;
import app.geom3d.ShapeMath;
import app.physics.joint.ConstraintGroup;
import app.transform.Matrix4;
import app.transform.ScaleTransform;
import app.transform.Transform;
import app.transform.TranslateTransform;

/**
 * Groups a collection of SpriteSlot instances, tracking origin offsets,
 * scaling, the atlas grid frame and clipping bounds.
 */
public class SpriteGroup extends  ConstraintGroup
{
	// Shared scratch buffer for applyTransform's in-place transform of
	// (originX, originY). Reused across calls — not thread-safe.
	private static final float[] scratch = new float[2];

    // cells
    private final SpriteSlot[] cells;
    /**
     * Optional; applyTransform skips it while it is null.
     */
    private Polygon2D clipShape;

    // origin offset of group
    private float originX, originY;
    /**
     * Union of the cells' local bounds at construction, then transformed and normalized by every
     * applyTransform; getBaseBounds returns this box.
     */
    private final BoundingBox2 bounds;
    /**
     * Product of the per-axis scale of every transform applied so far; for example, two uniform 2x
     * transforms leave both at 4.
     */
    private float scaleX= 1.0F, scaleY= 1.0F;

    /**
     * Set only by resize when the pivot's reverse flag is 1; it is null before that, and
     * applyTransform skips it while null.
     */
    private BoundingBox2 clipBounds;
    /**
     * Filled lazily by getConstraints from the cells' source shapes.
     */
    private Shape2D[] shapes;
    private boolean dirty;

    // transforms
    private float offsetX;
    private float offsetY;
    private GridFrame pivot;
    /**
     * Starts equal to bounds but then changes only in resize and on X mirroring, so it differs
     * from bounds after any other transform.
     */
    private final BoundingBox2 baseBounds;
    
    /**
     * Defaults to true; when set, fillCell swaps the top and bottom edges and resize flips Y about
     * the grid height.
     */
    private boolean yFlipped= true;

    /**
     * Deep-copy constructor.
     * <p>yFlipped is not copied and keeps its initial value.
     */
    public SpriteGroup(SpriteGroup src)
    {
        super(src);

        SpriteSlot[] srcCells = src.cells;
        // Cells are cloned into a fresh array of the same length, so transforming the copy does
        // not move the source's cells.
        SpriteSlot[] cellTemplate = new SpriteSlot[srcCells.length];
        this.cells = (SpriteSlot[]) CloneUtil.cloneAllItems(srcCells, cellTemplate);

        this.clipShape = (Polygon2D) Shape.copyShape(src.clipShape);

        this.dirty      = src.dirty;
        this.bounds     = BoundingBox2.copyOf(src.bounds);
        this.scaleX     = src.scaleX;
        this.scaleY     = src.scaleY;
        this.baseBounds = BoundingBox2.copyOf(src.baseBounds);
        this.offsetX    = src.offsetX;
        this.offsetY    = src.offsetY;
        this.originX    = src.originX;
        this.originY    = src.originY;
        this.pivot      = (GridFrame) CloneUtil.cloneItem(src.pivot);
        this.clipBounds = BoundingBox2.copyOf(src.clipBounds);
    }

    /**
     * Used by {@link #scaled(float)}. Clones the source, then applies a
     * uniform {@link ScaleTransform} so the clone is the scaled copy.
     */
    protected SpriteGroup( SpriteGroup src, float s )
    {
        // Cloning first keeps the scaling off the source's cells.
        this(src);
        ScaleTransform trans= new ScaleTransform( );
        trans.setUniformScale(s);
     this.applyTransform(trans);
    }



    // ------------------------------------------------------------
    public SpriteGroup( SpriteSlot[] cells)
    {
        this.cells= cells;
        
        this.bounds = new BoundingBox2();
        bounds.reset();
        SpriteSlot.appendMatrices(bounds,cells);
        baseBounds= new BoundingBox2(bounds);
        	
        dirty = true;        
    }

    public final Shape getConstraint(int i)
    {
        return cell(i).getSource();
    }

    public final int getConstraintCount()
    {
        return cells.length;
    }

    /**
     * Returns a new 3D box built from the current transformed bounds on each call, so callers may
     * modify it.
     */
    public BoundingBox getBounds()
    { BoundingBox2 mat;
      BoundingBox box;
     mat= getBaseBounds();
      box= new BoundingBox();
      box.setFromRectUnitZ(mat);
        return box;
    }

    /**
     * Moves the bounds center to the local origin, then shifts the
     * pivot frame by half its cell size.
     */
    public void centerOrigin()
    {
        BoundingBox2 ref;        
       TranslateTransform tran;
       GridFrame frame;
       float frameWidth, frameHeight;

       ref= getBaseBounds();
      tran= new TranslateTransform( );

        float translateX, translateY;

         // For example, bounds 10..30 by 0..20 have centre (20, 10), so the translation (-20, -10)
         // moves them to -10..10 by -10..10, and the cells, origin and clip bounds move with them.
         translateX= -ref.getCenterX();
        translateY= -ref.getCenterY();
         tran.setTranslation(translateX,translateY, 0);
        applyTransform(tran);
         
         frame=   getPivot();
         if (frame!=null)
         {
          frameWidth=frame.getCellWidth()/2.0f;
          frameHeight=frame.getCellHeight()/2.0f;
          // translate returns a new frame, which replaces the old pivot through setPivot.
          frame=frame.translate(frameWidth, frameHeight);

         setPivot(frame);  
         }
    }

    public SpriteGroup scaled( float s)
    {
        return new SpriteGroup(this,s);
    }

    /** Transforms a copy to the specified world rectangle.
     */
    public SpriteGroup transformed( BoundingBox2 worldMatrix, boolean force)
    { 
        // Returns this group unchanged when force is false and clipProjection returns false;
        // otherwise it returns a copy stretched onto worldMatrix, leaving this group as it was.
        BoundingBox2 mat;
        mat= getBaseBounds();
        if (force || ShapeMath.clipProjection(mat,worldMatrix))
        {
             SpriteGroup entityEx;
            entityEx= (SpriteGroup) copy();
            entityEx.setTransform(worldMatrix);

            return entityEx;
        } 
        return  this;
    }

    public final SpriteSlot cell(int i)
    {
        return cells[i];
    }

    public final GridFrame getPivot()
    {
        return pivot;
    }

    public final BoundingBox2 getClipBounds()
    {
        return clipBounds;
    }

    /**
     * Reads cell i of the pivot frame into dstRect, putting cellBottom in minY when yFlipped is
     * set; pivot must not be null.
     */
    public final void fillCell(int i, BoundingBox2 dstRect)
    {
        GridFrame pageEntry;        
       pageEntry= pivot;

        float p0u,p0v,p1u, p1v;
        if (yFlipped)
        {
            p0u=pageEntry.cellX(i);
            p0v=pageEntry.cellBottom(i);
            p1u=pageEntry.cellRight(i);
            p1v=pageEntry.cellY(i);
        }
        else
        { 
            p0u=pageEntry.cellX(i);
            p0v=pageEntry.cellY(i);
            p1u=pageEntry.cellRight(i);
            p1v=pageEntry.cellBottom(i);
        }

        dstRect.setBounds(p0u,p0v,p1u,p1v);
    }

    public final BoundingBox2 getBaseBounds()
    {return bounds;}

    public final float getOriginX()
    {return  originX;}

    public final float getOriginY()
    {
        return originY;
    }

    /** Original/Base bounds (non-distorted).
     */
    public final BoundingBox2 getBaseMatrix()
    {return baseBounds;}

    public boolean isOffset()
    {
       return (originX!=0 ||originY!=0);
    }

    /**
     * Maps the current bounds onto worldMatrix: translate the min corner to zero, scale by the
     * width and height ratios, then translate to worldMatrix's min corner. For example, bounds
     * 0..2 by 0..4 mapped onto 10..14 by 5..7 scale by 2 and 0.5 and then shift by (10, 5). The
     * bounds need non-zero width and height.
     */
    public void setTransform( BoundingBox2 worldMatrix )
    { BoundingBox2 mat;
       mat= getBaseBounds();

         Matrix4 transform;
        transform= new Matrix4( );
        transform.setTranslation(-mat.minX,-mat.minY, 0);

        transform.scaleBy(1,worldMatrix.getWidth()/ mat.getWidth(),
                worldMatrix.getHeight()/ mat.getHeight(), 1);

        transform.translateBy(1,worldMatrix.minX,worldMatrix.minY,  0);
        applyTransform(transform);
    }

    public  Object copy()
    {
        return new SpriteGroup(this);
    }

    public void setPivot(GridFrame value)
    {pivot = value;}

    public void setOrigin(float x,float y)
    {
        originX= x;
        originY= y;
    }

    /**
     * Converts to a grid frame of size xs by ys. Every cell's world bounds and the base bounds are
     * shifted by the origin times (xs, ys) and then divided by (xs, ys); the base bounds are first
     * flipped in Y about ys when yFlipped is set. xs and ys must be non-zero.
     */
    public void resize(float xs,float ys)
    {
        offsetX = xs;
        offsetY = ys;
        float  tx,ty;
         tx=originX*xs;
        ty=originY*ys;
  

        for (final SpriteSlot cell : cells)
          cell.setScale(xs,ys,tx,ty);
               
          // With a reversing pivot, the clip bounds are rebuilt from the pivot's first cell, and
          // the pivot is replaced by a frame built from the integer-truncated sizes.
          if (pivot!=null && pivot.getReverseFlag()==1)
          {float  dx,dy;
           dx= pivot.getCellLeft(0)-tx;
           dy= pivot.getCellTop(0)-ty;
           clipBounds= new BoundingBox2(dx,dy,dx+pivot.cellWidth,dy+pivot.cellHeight);
           if (yFlipped)
            {float  t,s;
               s=clipBounds.maxY;
                t=clipBounds.minY+ty*2;
            // For example, ys 100, ty 10 and clip Y 5..25 become 100-25-20 = 55 to 100-(5+20) =
            // 75.
            clipBounds.minY=ys-s-ty*2;
            clipBounds.maxY=ys-t;
           }
            pivot= new GridFrame(pivot,(int)xs,(int) ys);
        } 
        
        baseBounds.translate(tx,ty, 0);
        if (yFlipped)
        {float  u,v;
            u=baseBounds.minY;
           v=baseBounds.maxY;

            // For example, ys 100 turns Y 10..30 into 70..90, which keeps min below max.
            baseBounds.minY=ys-v;
           baseBounds.maxY=ys-u;
        }

         baseBounds.scaleXY(1 / xs,1 / ys);
    }

    public void applyTransform( Transform transform)
    { 
      for (final SpriteSlot cell : cells) 
       cell.applyTransform(transform);
        
        if  (this.clipShape!=null)
        {
           clipShape.transform(transform);
        }
      
        bounds.transform(transform);
        bounds.normalize();

        if (clipBounds!=null)
        {
           clipBounds.transform(transform);
           clipBounds.normalize();
        }
      
        // The origin goes through a two-element buffer so the transform can map it as one 2D
        // point.
        float[] buf = scratch;
        buf[0]=originX;
      buf[1]=originY;
        transform.transformStrided(buf,0, 1,1, 2);
        originX = buf[0];
        originY = buf[1];
       
        scaleX*= transform.getScaleAxis(0);
        scaleY*= transform.getScaleAxis(1);
        
        // Only the X axis is checked for a negative scale; on it, the base bounds and the pivot
        // are mirrored, while bounds was already transformed and normalized above.
        if (transform.isNegative(0))
        {         
          baseBounds.mirror( 0 ); 
          if (pivot!=null)
            pivot= pivot.mirror();
        }
    }

   
    /**
     * Built on the first call and cached; the array holds the cells' own source shapes, and common
     * polygon edges are marked only during that first build.
     */
    public final Shape2D[] getConstraints()
    {
        if (shapes == null)
        {
            int cnt = cells.length;
           shapes = new Shape2D[cnt];
            for (int i = 0; i < cnt; i++)
                shapes[i] = cells[i].getSource();
        
            
            Polygon2D[] list = Polygon2D.filterPolygons( shapes );
            if ( list != null )
            	Polygon2D.markAllCommonEdges( list );
            
        }
        return shapes;
    }
}
