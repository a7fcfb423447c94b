/*
 * Abstract scene node that holds the camera and item set a page layer works from. Subclasses
 * implement updateLayer, which ScrollView calls after each orientation update.
 */
package app.effects;

import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;

/** Base class for a layer of page items.
 */
public abstract class PageLayerBase extends SceneNode
{
    private final Camera pageConfig;
    private final ItemSet itemSet;
   
    public PageLayerBase( AbstractEntityFactoryScene parent,  int x,int y,
    		Camera config,ItemSet itemSet )
    {
        super(parent,x,y  );
        this.pageConfig = config;        
        this.itemSet = itemSet;
    }

    public final ItemSet getItemSet()
    {return itemSet;}

    protected final Camera getPageConfig()
    {return pageConfig;}

    protected abstract void updateLayer(VecF3D targetPos,float aspectRatio);  
}
