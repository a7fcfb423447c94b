/*
 * Scene node that gives each item of an ItemSet one child and places it along the camera's
 * vertical span. The constructor sizes the child slots and runs one layout pass, which creates and
 * names any missing child. Later passes through refreshPages size the existing children to a world
 * box scaled by each item's progress. updateLayer, called by the owning view, moves only children
 * that already exist, using the target's Z distance from the camera centre as the step.
 */
package app.effects;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.SceneNode;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

public class PageLayer extends PageLayerBase
{
    public PageLayer( AbstractEntityFactoryScene rootScene,int count,int format,Camera camera,ItemSet itemSet )
    {
        super(rootScene,count,format,camera,itemSet);
        initCapacity(itemSet.size(), false);
        setAt( 2,128 );

        layoutPages(false);
    }

    /**
     * Creates the child when it is absent. Otherwise it builds the child's world box from the page
     * body, scales it by the item's progress, shifts it by the item's offset, and passes it to
     * applyItem for a childless node or to onPageItemDraw otherwise. Both branches end by placing
     * the child.
     */
    private void drawPageItem(float step,int index,boolean force)
    {
        float offset;
        offset= itemProgress(index);

        Camera pageConfig;
        SceneNode child;
        ItemDef item;
        pageConfig= getPageConfig();
        AbstractEntityFactoryScene scene;
        scene= (AbstractEntityFactoryScene) getGameContext();
        item= getItemSet().getItem(index);
        child= childAt(index);
         if (child == null) {
           child= item.createItem(scene);
            child.setName(item.getName());
            if (item.containsAny(1))
                child.set(65536);
            if (item.containsAny(2))
                child.set(131072);
            setChildAt(index,child );
        } 
        else {
            BoundingBox worldBox;
            BoundingBox2 pageBounds;
            BoundingBox2 pageScaled;

            worldBox= new BoundingBox();
            pageBounds= pageConfig.getBody();
            pageScaled= new BoundingBox2();

            float pageScale;
            pageScale= pageConfig.toWorldUnits(offset);

            pageScaled.minX=pageBounds.minX;
            // The bottom edge comes from the camera's Y offset and not from the body, so the box
            // spans from that offset up to the body's top.
            pageScaled.minY=pageConfig.getOffsetY();
            pageScaled.maxX=pageBounds.maxX;
            pageScaled.maxY=pageBounds.maxY;

            pageScaled.scale(pageScale);
            worldBox.setFromRectUnitZ(pageScaled);

            pageScale= getPageConfig().toWorldUnits(offset);
            worldBox.translate(item.getOffsetX()*pageScale,item.getOffsetY()*pageScale, 0);

            if (child.getChildrenCount() == 0)
                item.applyItem(scene,child,worldBox,pageScale);
            else
                onPageItemDraw(item,child,worldBox);
        } 
        VecF3D targetPos;
        targetPos= new VecF3D();
        targetPos.x=pageConfig.getBody().getCenterX();
        targetPos.y=pageConfig.getBody().getCenterY();

         // Places the child toward the body centre with a fixed 4:3 aspect ratio.
         placePageItem(child,targetPos,4.0F / 3.0F,step,offset);
    }

    /**
     * Linear blend by the item's factor; for example, half span 5, vertical span 20 and factor 0.4
     * give 5 + 15*0.4 = 11.
     */
    private float itemProgress(int index)
    {
        Camera pageConfig;
        pageConfig= getPageConfig();
        float reference;
        reference= pageConfig.getHalfSpan();
        return reference+(pageConfig.getVerticalSpan()-reference)*getItemSet().getItem(index).getFactor() ;
    }

    private void layoutPages(boolean force)
    {
        Camera pageConfig;
        pageConfig= getPageConfig();
        int remaining;
        remaining= getItemSet().size();

        float step;
        step= pageConfig.getFocalHeight();
        for (int index = 0; index < remaining; index++)
            drawPageItem(step,index,force);
    }

    private void applyPageItem(int index,VecF3D targetPos,float aspectRatio,float step)
    {
        SceneNode child;
        child= childAt(index);
        if (child != null)
           placePageItem(child,targetPos,aspectRatio,step,itemProgress(index));
    }

    /**
     * HeadSprite nodes position themselves through drawHead; every other node gets the translation
     * computed below. step must be non-zero because it is a divisor.
     */
    private void placePageItem(SceneNode node,VecF3D targetPos,float aspectRatio,float step,float yOffset)
    {
        Camera config;
        config= getPageConfig();
         Transform transform;
       transform=node.getTransformSynced();

        float yOffset2;
        yOffset2= config.getHalfSpan()-step;
        float y;
        // The fraction (yOffset - (halfSpan - step)) / step gives 0 when yOffset is halfSpan -
        // step, which keeps targetPos.y, and gives 1 when yOffset is halfSpan, which reaches the
        // camera's Y offset.
        y= targetPos.y+(yOffset-yOffset2)/ step*(config.getOffsetY()-targetPos.y);
        if (node instanceof HeadSprite)
        {
              HeadSprite spriteGraphic
                ;
            spriteGraphic= (HeadSprite)node;
              spriteGraphic.drawHead(targetPos,aspectRatio,step,config);
        } 
        else {
            float depth;
            depth= config.toScreenY(yOffset);
            transform.setTranslation(0.0F,y,depth);
        }
    }

    /**
     * The step is the target's Z minus the camera's centre Y, and it is the same for every item in
     * one call.
     */
    protected void updateLayer(VecF3D targetPos,float aspectRatio)
    {
          float target;
        target= targetPos.z-getPageConfig().getCenterY();

        int count;
        count= getItemSet().size();
        for (int index = 0; index < count; index++)
            applyPageItem(index,targetPos,aspectRatio,target);
    }

    /**
     * Runs the full layout pass again, this time sizing and placing the children the constructor
     * already created.
     */
    public void refreshPages()
    {
    	layoutPages(true);
    }

    /**
     * Hook for items whose node already has children; the base does nothing, so such nodes are
     * placed but not resized.
     */
    protected void onPageItemDraw(ItemDef entry, SceneNode node, BoundingBox worldBox)
    {
    }
   
}
