/*
 * Turret emitter driven by a list of decor parts. The first part names the strip image looked up
 * in the scene and supplies the fragment for the primary strip, and every part contributes one
 * frame. The primary strip is wrapped in a DecorAttachment and resolved through the scene with the
 * stored ids 2010 and 0.
 */
package app.effects;

import ads.item.GridFrame;
import ads.item.RasterImage;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.SceneNode;

public class TurretSprite extends TiledEmitter {
   private int baseId = 2010, subId = 0;
   private final DecorTile[] parts;

   /**
    * Create a turret emitting multiple scene nodes as a group
    */
   public TurretSprite(String name, float fireRate, float radius, int rotorGrid,
      float padHeight, DecorTile[] parts) {
      super(name, 0, fireRate, radius, rotorGrid, padHeight);
      this.parts = parts;
   }

   /**
    * Create a turret emitting a single part
    */
   public TurretSprite(String name, float fireRate, float radius, int rotorGrid,
      float padHeight, DecorTile part) {
      // Wraps the single part in a one-element array, so 0 is its only valid frame index.
      this(name, fireRate, radius, rotorGrid, padHeight, new DecorTile[] { part });
   }

   @Override
   protected final RasterImage getStripLayout(AbstractEntityFactoryScene scene) {
      return scene.findImage(parts[0].getVariantName());
   }

   @Override
   public GridFrame[] getFrames() {
      GridFrame[] result;
      DecorTile[] parts = this.parts;
      if (parts == null) {
         return null;
      }
      // One frame per part, in the same order as parts.
      result = new GridFrame[parts.length];
      for (int m = 0; m < this.parts.length; m++) {
         result[m] = this.getFrame(m);
      }
      return result;
   }

   @Override
   public final GridFrame getFrame(int index) {
      DecorTile[] parts = this.parts;
      if (parts == null) {
         return null;
      }
      // index must lie within parts, or the array access throws.
      return parts[index].getFragment().getImage();
   }

   @Override
   protected SceneNode buildPrimaryStrip(final AbstractEntityFactoryScene scene,
      final BoundingBox bb, final float nominalSize) {
      final RasterImage image = getStripLayout(scene);
      // Only the first part is used here, so parts must hold at least one entry.
      final DecorTile part = this.parts[0];
      BoundingBox2 box2 = buildRect(image, part.getFragment().getImage(), bb);
      DecorAttachment deco = new DecorAttachment(part, box2);
      deco.index = 128;
      return scene.resolveSpriteWith(baseId, subId, deco);
   }
}
