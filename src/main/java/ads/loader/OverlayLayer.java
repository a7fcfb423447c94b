package ads.loader;

import app.geom3d.BoundingBox;
import app.pool.ItemHandler;
import app.pool.PooledItem;
import app.scene5.SceneNode;

/**
 * A scene node whose combined bounds take a depth from a point
 * within the source bounds.
 */
public class OverlayLayer extends SceneNode {

   private ItemHandler overlay;

   public OverlayLayer(UiScene scene, int x, int y) {
      super(scene,x,y);
      setAt(2,260);

      app.gesture.SceneNode g=getOrCreateGroup();

      //set the group mode
      g.setModeWithFlag(-2147483647,false);

      //initialize the default flags
      g.setDefaultFlags(0x3bff);
   }

   /**
    * Only minZ is replaced. maxZ and the other extents come from src unchanged.
    */
   @Override
   protected BoundingBox combineBounds(BoundingBox src,
                                       BoundingBox dst) {
      //copy the source bounds
      dst.copyFrom(src);
      //set the depth from the source bounds
      dst.minZ=src.lerpZ(0.75f);
      //return the constructed bounds object
      return dst;
   }

   /**
    * The handler that receives this layer's events; null drops them.
    */
   public void setHandler(ItemHandler handler) {
      overlay = handler;
   }

   @Override
   public void onEvent(PooledItem item) {
      // Items are ignored while no handler is set.
      if(overlay!=null) {
         overlay.handle(item);
      }
   }
}
