/*
 * Turret body made of a stretchable top piece, fixed left and right end pieces and an optional row
 * of rotor units underneath. The static builder places these in root slots 1 to 4, with the units
 * inside a separate layer in slot 4. On each state change every unit is rotated from elapsed time
 * and contact tangent velocity. On each bounds change the top is stretched between the ends, and
 * the unit row is resized and spread across the gap.
 */
package game.launcher;

import app.effects.AbstractEntityFactoryScene;
import app.effects.DecorAttachment;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.SceneNode;

public class RotorTurret extends AbstractRocket {
   protected RotorTurret(AbstractEntityFactoryScene factor, int decorKind, int decorId, DecorAttachment decor, SceneNode top, SceneNode left, SceneNode fill, SceneNode bottom) {
      // Children are built by a static method because the super call must come first and no
      // instance state exists yet.
      super(factor, decorKind, decorId, decor, buildRotorChildren(factor, top, left, fill, bottom));
   }

   public RotorTurret(RotorTurret from) {
      super(from);
   }

   /**
    * Places the top in slot 1, left in 2 and right in 3, plus, only when bottom is given, a layer
    * holding bottom in slot 4.
    */
   private static SceneNode buildRotorChildren(AbstractEntityFactoryScene factor, SceneNode top, SceneNode left, SceneNode right, SceneNode bottom) {
      SceneNode frontLayer = factor.createSprite(5);
      frontLayer.setAt(2, 128);
      frontLayer.setChildAt(1, top);
      frontLayer.setChildAt(2, left);
      frontLayer.setChildAt(3, right);
      if (bottom != null) {
         SceneNode backLayer = factor.createSpriteSized(1, true);
         backLayer.addChild2(bottom);
         frontLayer.setChildAt(4, backLayer);
      }

      return frontLayer;
   }

   @Override
   protected void onStateChanged(int previous) {
      super.onStateChanged(previous);
      SceneNode backLayer = this.getRootNode().childAt(4);
      if (backLayer == null) {
         return;
      }
      int count = backLayer.getChildrenCount();
      float velocity = this.getContactTangentVelocity();
      // The angle is recomputed from total elapsed time: one turn per 5 units of tangent speed per
      // second, opposite in sign to the velocity. For example, velocity 5 after 500 ms gives -π
      // radians.
      float angle = this.getElapsed() / 1000.0F * (-velocity * 6.2831855F / 5.0F);

      for (int i = 0; i < count; ++i) {
         backLayer.childAt(i).getTransformSynced().setComponent(2, angle);
      }

   }

   @Override
   public Object copy() {
      return new RotorTurret(this);
   }

   @Override
   protected void onBoundsChanged(BoundingBox outerBounds) {
      float top;
      float availableWidth;
      SceneNode layerNode = this.getRootNode();
      SceneNode top1 = layerNode.childAt(1);
      SceneNode left = layerNode.childAt(2);
      SceneNode right = layerNode.childAt(3);
      SceneNode bottom = layerNode.childAt(4);
      float leftW = left.getBoundsNode().getSizeX();
      float rightW = right.getBoundsNode().getSizeX();
      // Gap between the end pieces, clamped to 0 when the ends are wider than the bounds.
      availableWidth = outerBounds.maxX - outerBounds.minX - leftW - rightW;
      if (availableWidth < 0.0F) {
         availableWidth = 0.0F;
      }

      float leftX = outerBounds.minX + leftW;
      float rightX = outerBounds.maxX - rightW;
      BoundingBox topBounds = top1.getBoundsNode();
      BoundingBox2 innerBounds = BoundingBox2.obtain();
      innerBounds.setBounds(leftX, topBounds.minY, rightX, topBounds.maxY);
      // stretch the top piece to span the gap between the two end pieces
      top1.getTransformSynced().setScale3((rightX - leftX) / topBounds.getSizeX(), 1.0F, 1.0F);
      left.getTransformSynced().setTranslation(outerBounds.minX, 0.0F, 0.0F);
      right.getTransformSynced().setTranslation(outerBounds.maxX, 0.0F, 0.0F);
      if (bottom != null) {
         SceneNode t2 = bottom.childAt(0);
         float unitW = t2.getBoundsNode().getSizeX();
         // One unit width is reserved so the outermost units stay inside the gap, and the first
         // unit's centre sits half a unit past the left piece.
         availableWidth -= unitW;
         float minX = leftX + unitW / 2.0F;
         int unitCount = bottom.getChildrenCount();
         top = availableWidth / (unitW + unitW);
         // Units are spaced at least two unit widths apart; for example, a gap of 80 with units 10
         // wide leaves 70, and 70/20 = 3.5 gives 4 units.
         int newCount = Math.max(1, (int)top + 1);

         int i;
         for(i = newCount; i < unitCount; ++i) {
            bottom.removeChildAt(i).destroy();
         }

         // spread the units evenly over the available width, cloning the first one as needed
         for(i = 0; i < newCount; ++i) {
            SceneNode unit;
            // Missing units are created by copying the first unit.
            if (i >= unitCount) {
               unit = (SceneNode)t2.copy();
               bottom.setChildAt(i, unit);
            } else {
               unit = bottom.childAt(i);
            }

            // A single unit is centred. For example, 4 units over a width of 70 sit at 0, 23.3,
            // 46.7 and 70 past minX.
            float x = (newCount == 1 ? availableWidth / 2.0F : (float)i / (newCount - 1) * availableWidth) + minX;
            unit.getTransformSynced().setTranslation(x, 0.0F, 0.0F);
         }
      }

      BoundingBox2.clearPool();
   }
}
