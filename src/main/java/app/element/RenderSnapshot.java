/*
 * Mutable holder of a sprite, a primitive state, two transforms, a uv buffer and two flags. reset,
 * which the constructor also runs, sets every field back to null or false.
 */
package app.element;

import app.transform.ScaleTransform;
import app.transform.Transform4;

public class RenderSnapshot {
   public Tex2DSprite sprite;
   public PrimitiveRenderState primitive;
   public Transform4 material;
   public ScaleTransform effect;
   public boolean visible;
   public float[] uvBuffer;
   public boolean dirty;

   public RenderSnapshot() {
      this.reset();
   }

   public void reset() {
      this.sprite = null;
      this.primitive = null;
      this.material = null;
      this.effect = null;
      this.visible = false;
      this.uvBuffer = null;
      this.dirty = false;
   }
}
