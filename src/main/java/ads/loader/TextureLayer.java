package ads.loader;

import app.geom3d.BoundingBox;
import app.gesture.PointerNode;
import app.pool.PooledItem;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;

/**
 * A scene node whose combined bounds take the center depth of the
 * source bounds.
 */
public class TextureLayer extends SceneNode {

   public TextureLayer(UiScene scene, int x, int y) {
      super(scene,x,y);
      setAt(2,260);

      app.gesture.SceneNode g=getOrCreateGroup();

      //set the group mode
      g.setModeWithFlag(-2147483647,false);

      //initialize the default flags
      g.setDefaultFlags(0x3bff);
   }

   /**
    * Only minZ is replaced. maxZ and the other extents keep the source values.
    */
   @Override
   protected BoundingBox combineBounds(BoundingBox src,
                                       BoundingBox dst) {
      //copy the source bounds
      dst.copyFrom(src);
      //collapse the z extent to the center value
      dst.minZ=src.getCenterZ();
      //return the constructed bounds object
      return dst;
   }

   /**
    * This is final, so subclasses cannot add item handling.
    */
   @Override
   public final void onEvent(PooledItem item) {
      //this layer does no item work
   }

   /**
    * Makes the group of the given scene the root node of
    * this layer's group.
    * @param item scene whose group is used.
    */
   public void applyTexture(SceneEntity item) {
      //extract the group of the input item
      PointerNode srcSwap=(PointerNode)item.getGroup();

      //move to local group
      app.gesture.SceneNode dst=getGroup();

      //replaces root with the given node
      dst.setRootNode(srcSwap);
   }
}
