/*
 * Abstract item with a name, an offset and an interpolation factor, whose flag bits are inherited
 * from BitFlags. Subclasses build their scene node in createItem and size it in applyItem.
 * PageLayer reads flag bits 1 and 2, the offsets and the factor when it places the item.
 */
package app.effects;

import ads.render.BitFlags;
import app.geom3d.BoundingBox;
import app.resid.Named;
import app.scene5.SceneNode;

/** Base class for items displayed within a page layer. */
public abstract class ItemDef extends BitFlags implements Named
{
    private String name;
    private int flags= 0;
    private float offsetX;
    private float offsetY;
    /**
     * PageLayer.itemProgress uses this to blend from the camera's half span (factor 0) to its
     * vertical span (factor 1).
     */
    private float factor;

    /** Constructor.
     * @param name Item name.
     * @param x Offset in X.
     * @param y Offset in Y.
     * @param factor Interpolation factor.
     */
    public ItemDef( String name,float x,float y,float factor)
    {
        setName(name);
        this.offsetX = x;
        this.offsetY = y;
        this.factor = factor;
    }
   

 

    /**
     * Helper that subclasses can return from createItem; this class does not call it itself.
     */
    protected SceneNode createDefaultItem (AbstractEntityFactoryScene renderer)
    { SceneNode model;
         model= renderer.createSpriteAtPosition(0,0x10,true  );
         model.setAt(2,0x80 );
         return model;
    }
    
    public abstract SceneNode createItem( AbstractEntityFactoryScene renderer);

    public abstract void applyItem( AbstractEntityFactoryScene renderer,SceneNode model,
                                   BoundingBox transform,float pixelsToWorldUnits);

    public final float getOffsetX()
    {
        return offsetX;
    }

    public final float getOffsetY()
    {
        return offsetY;
    }

    public final float getFactor()
    {
        return factor;
    }

    public void setName(String value)
    {
       name = value;
    }

    public  void setFactor(float v)
    {
        factor=v;    
    }

    public final String getName()
    {
        return  name ;
    }
}
