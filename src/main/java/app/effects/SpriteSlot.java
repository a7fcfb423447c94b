package app.effects;

import ads.sort.Copyable;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape2D;
import app.transform.Transform;

/**
 * Shape of one sprite cell with its local and world bounds.
 */
public class SpriteSlot implements Copyable
{
    // local 2D bounds.
    private final BoundingBox2 localMatrix;
    private final BoundingBox2 worldMatrix;
    private boolean dirty;
    private final Shape2D source;
    private final float density;
    private final float friction;
    private final float restitution;
   
    /**
     * Constructs a cell from a source shape and its fixture values.
     * The local and world bounds are initialized from the bounds of the source shape.
     *
     * @param source The 2D shape of the cell.
     * @param density The fixture density.
     * @param friction The fixture friction.
     * @param restitution The fixture restitution.
     */
    public SpriteSlot( Shape2D source,
    		float density,float friction,float restitution)
    {
        this.source = source;
        this.density = density;
        this.friction = friction;
        this.restitution = restitution;
        
        localMatrix= new BoundingBox2();
        localMatrix.reset();
        // Local bounds start as the source's extent; world bounds start as an independent copy of
        // them.
        localMatrix.add(source);
        
        worldMatrix= new BoundingBox2(localMatrix);
    }
    
    /**
     * Deep-copy constructor.
     */
    protected SpriteSlot(SpriteSlot src)
    {
        // The source shape is copied, so transforming the copy leaves the original's geometry
        // unchanged.
        this.source = (Shape2D) src.source.copy();
        this.density = src.density;
        this.friction = src.friction;
        this.restitution = src.restitution;
        this.localMatrix = BoundingBox2.copyOf(src.localMatrix);
        this.worldMatrix = BoundingBox2.copyOf(src.worldMatrix);
        this.dirty = src.dirty;
    }
    // -----------------------------------
    /**
     * The fixture density.
     */
    public final float getDensity()
    {
        return density;
    }

    /**
     * The fixture friction.
     */
    public final float getFriction()
    {
        return friction;
    }

    public static void appendMatrices(BoundingBox2 target,SpriteSlot[] cells)
    {int i;
    	  for ( i = 0; i < cells.length;i++)
        {
    	   target.unionWith(cells[i].getLocalMatrix());
         }            	
    }

    public final BoundingBox2 getLocalMatrix()
    {
        return localMatrix;
    }

    public final Shape2D getSource()
    {
        return source;
    }
    
    protected final void setScale( float xs,float ys,float tx,float ty)
    {
        // Translate, then divide. For example, world minX 4 with tx 2 and xs 2 becomes 3. A zero
        // scale gives infinity.
        worldMatrix.translate(tx,ty, 0);
        worldMatrix.scaleXY(1/xs,1/ys);
        dirty= true;
    }

    public void applyTransform(  Transform transform)
    {
        source.transform(transform);
        source.setWinding(0);
      
        // Only the local bounds follow the full transform; world bounds change only by mirroring.
        localMatrix.transform(transform);
        
        if (transform.isNegative(0))
        {
          worldMatrix.mirror(0);
        }
    }


	@Override
	public Object copy() {
		return new SpriteSlot(this);
	}
}
