/*
 * Render state made of a texture, five byte-sized parameters and a flip flag, which matchesState
 * compares field by field, with the texture compared by identity. When the texture is set, its use
 * count is recorded. refreshTextureVersion later compares that count with the current one and
 * raises flag 32 on a change.
 */
package app.element;

import ads.item.RasterImage;
import ads.view.RefCountedElement;

public abstract class PrimitiveRenderState extends RefCountedElement {
   private RasterImage texture;
   private short textureVersion;
   private byte paramA;
   private byte paramB;
   private byte paramC;
   private byte paramD;
   private byte paramE;
   private boolean flipped;
   private int sequence;

   protected PrimitiveRenderState(RenderContext context) {
      super(context, 415);
      this.set(16);
   }

   /**
    * Sets the number the renderer gave this state when it was added to its list.
    */
   void setSequence(int sequence) {
      this.sequence = sequence;
   }

   protected void setParamsAB(int first, int second) {

      // Only the low 8 bits are kept, so 200 is stored as -56, and a later matchesState with 200
      // does not match.
      this.paramA = (byte)first;
      this.paramB = (byte)second;
   }

   public boolean matchesState(RasterImage texture, int paramA, int paramB, int paramC, int paramD, int paramE, boolean flipped) {
      return this.texture == texture && this.paramA == paramA && this.paramB == paramB && this.paramC == paramC && this.paramD == paramD && this.paramE == paramE && this.flipped == flipped;
   }

   public final boolean isFlipped() {
      return this.flipped;
   }

   public void setFlipped(boolean flipped) {
      this.flipped = flipped;
   }

   public final RasterImage getTexture() {
      return this.texture;
   }

   public final int getParamE() {
      return this.paramE;
   }

   public final int getParamD() {
      return this.paramD;
   }

   public final int getParamC() {
      return this.paramC;
   }

   public final int getParamA() {
      return this.paramA;
   }

   public final int getParamB() {
      return this.paramB;
   }

   void setParamsCDE(int first, int second, int third) {
      this.paramC = (byte)first;
      this.paramD = (byte)second;
      this.paramE = (byte)third;
   }

   void setTexture(RasterImage texture) {
      this.texture = texture;
      // texture must not be null, since its use count is read at once; refreshTextureVersion also
      // needs a texture set first.
      this.textureVersion = (short)texture.getUseCount();
   }

   public final boolean refreshTextureVersion() {
      short version = (short)this.texture.getUseCount();
      if (this.textureVersion != version) {
         this.textureVersion = version;
         this.set(32);
      }

      // Flag 32 is never cleared in this class, so once a change is seen this keeps returning true
      // even if the count stops changing.
      return this.containsAll(32);
   }
}
