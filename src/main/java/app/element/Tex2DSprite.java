/*
 * Texture binding element holding a texture, wrap modes, three filter values, blend mode, colour,
 * a filter switch, optional texture coordinates and an optional transform. The setters for wraps,
 * filters, blend mode, colour, filter switch and texture mark the cached render state dirty.
 * getOrCreateState then asks the renderer for a matching PrimitiveRenderState, returning the
 * previous one when the answer differs. fill routes animated properties to the base class, then
 * the transform, then treats property 18 as colour. Every texture assignment goes through
 * RefUtil.swapItem.
 */
package app.element;

import ads.item.RasterImage;
import ads.sort.CloneUtil;
import ads.sort.Orderable;
import ads.util.ArrayOps;
import app.anim.CurveFactory;
import app.layout.ColorUtil;
import app.refs.RefUtil;
import app.transform.Matrix4;
import app.transform.Transform;
import log.Log;

public class Tex2DSprite extends BaseDrawable implements Orderable {
   private static byte DEFAULT_MIN_FILTER = 0;
   private static byte DEFAULT_MIP_FILTER = 2;
   private static byte DEFAULT_MAG_FILTER = 2;
   protected byte wrapS;
   protected byte wrapT;
   protected byte minFilter;
   protected byte mipFilter;
   protected byte magFilter;
   protected byte blendMode;
   private boolean filterEnabled;
   protected int color;
   protected PrimitiveRenderState cachedState;
   private boolean stateDirty;
   protected RasterImage texture;
   protected float[] uvCoords;
   protected Transform bitmap;

   public static int getDefaultMagFilter() {
      return DEFAULT_MAG_FILTER;
   }

   public static int getDefaultMipFilter() {
      return DEFAULT_MIP_FILTER;
   }

   public static int getDefaultMinFilter() {
      return DEFAULT_MIN_FILTER;
   }

   public static boolean isNonZero(int value) {
      return value != 0;
   }

   protected Tex2DSprite(RenderContext context) {
      // The texture, transform and cached state start null, so the first getOrCreateState call
      // always performs a lookup.
      super(context, 404);
      this.set(32);
      this.setWraps(0, 0);
      // The filters start at 0, 2, 2, the same values useLinearFilters sets.
      this.setFilters(getDefaultMinFilter(), getDefaultMipFilter(), getDefaultMagFilter());
      this.setBlendMode(3);
      this.setColor(0);
   }

   protected Tex2DSprite(Tex2DSprite source) {
      super(source);
      this.texture = (RasterImage)RefUtil.swapItem(this, source.texture, null);
      // The copy shares the source's cached state and calls release() on it, as getOrCreateState
      // does when adopting a state; onDestroy later gives it to releaseRenderState.
      PrimitiveRenderState state = source.cachedState;
      this.cachedState = state;
      if (state != null) {
         state.release();
      }

      this.stateDirty = source.stateDirty;
      this.wrapS = source.wrapS;
      this.wrapT = source.wrapT;
      this.minFilter = source.minFilter;
      this.mipFilter = source.mipFilter;
      this.magFilter = source.magFilter;
      this.blendMode = source.blendMode;
      this.color = source.color;
      this.filterEnabled = source.filterEnabled;
      this.uvCoords = ArrayOps.copyFloats(source.uvCoords, null);
      this.bitmap = (Transform)CloneUtil.cloneItem(source.bitmap);
   }

   @Override
   public boolean fill(int property, float[] values) {
      boolean handled = super.fill(property, values);
      boolean result = handled;
      if (!handled) {
         result = false;
         Transform bitmap;
         if ((bitmap = this.bitmap) != null) {
            result = CurveFactory.applyArg(bitmap, property, values);
         }

         handled = result;
         if (!result) {
            if (property == 18) {
               // property 18 replaces the colour channels but keeps the alpha byte
               this.setColor(ColorUtil.packFloats(0, values, 0) | this.color & -16777216);
               handled = true;
            }
         }
      }

      return handled;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      RasterImage texture = this.texture;
      if (texture != null) {
         this.texture = (RasterImage)RefUtil.swapItem(this, null, texture);
      }

      if (this.cachedState != null) {
         // Returns the cached state to the renderer, matching the release() call made when it was
         // adopted.
         this.getRenderer().releaseRenderState(this.cachedState);
      }

   }

   @Override
   public int compareTo(Object other) {
      // Only 0 or -1 is returned, so this reports equal or not equal rather than an order.
      if (other instanceof Tex2DSprite && this.isSameAs((Tex2DSprite)other)) {
         return 0;
      }

      return -1;
   }

   public boolean isSameAs(Tex2DSprite other) {
      Transform bitmap = this.bitmap;
      boolean result = true;
      boolean hasNoBitmap = bitmap == null;
      Transform otherBitmap = other.bitmap;
      if (hasNoBitmap != (otherBitmap == null)) {
         return false;
      } else {
         if (bitmap != null && otherBitmap != null) {
            Log.unimplemented("Tex2D", "isEqual");
         }

         // This requires the same texture instance and equal wraps, filters, blend mode, colour
         // and filter switch; uvCoords are not compared.
         return this.texture != other.texture || this.wrapS != other.wrapS || this.wrapT != other.wrapT || this.minFilter != other.minFilter || this.mipFilter != other.mipFilter || this.magFilter != other.magFilter || this.blendMode != other.blendMode || this.color != other.color || this.filterEnabled != other.filterEnabled ? false : result;
      }
   }

   public final boolean isFilterEnabled() {
      return this.filterEnabled;
   }

   public void setFilterEnabled(boolean enabled) {
      this.filterEnabled = enabled;
      this.stateDirty = true;
   }

   public final int getColor() {
      return this.color;
   }

   public void setColor(int color) {
      this.color = color;
      this.stateDirty = true;
   }

   public final int getBlendMode() {
      return this.blendMode;
   }

   public void setBlendMode(int mode) {
      this.blendMode = (byte)mode;
      this.stateDirty = true;
   }

   public final float[] getUvCoords() {
      return this.uvCoords;
   }

   public void setUvCoords(float[] coords) {
      this.uvCoords = coords;
   }

   public final RasterImage getTexture() {
      return this.texture;
   }

   public final PrimitiveRenderState getOrCreateState() {
      if (this.cachedState == null || this.stateDirty) {
         // Only the texture, wraps, filters and filter switch feed the lookup; a blend mode or
         // colour change sets the dirty flag and just repeats it.
         AbstractRenderer renderer = this.getRenderer();
         PrimitiveRenderState state = renderer.findOrCreateNode(this.texture, this.wrapS, this.wrapT, this.minFilter, this.mipFilter, this.magFilter, this.filterEnabled, 1);
         PrimitiveRenderState previous = this.cachedState;
         // If the lookup returns the state already held, nothing is released; otherwise the old
         // state goes back to the renderer first.
         if (state != previous) {
            if (previous != null) {
               renderer.releaseRenderState(previous);
            }

            this.cachedState = state;
            if (state != null) {
               state.release();
            }
         }

         // A null result leaves cachedState null, so the next call looks up again despite the
         // cleared flag.
         this.stateDirty = false;
      }

      return this.cachedState;
   }

   public final void useMipmapFilters() {
      this.setFilters(2, 2, 2);
   }

   public final void useLinearFilters() {
      this.setFilters(0, 2, 2);
   }

   public void setFilters(int min, int mip, int mag) {
      this.minFilter = (byte)min;
      this.mipFilter = (byte)mip;
      this.magFilter = (byte)mag;
      this.stateDirty = true;
   }

   @Override
   public Object copy() {
      return new Tex2DSprite(this);
   }

   /**
    * The texture transform, created as an identity matrix on first use.
    */
   public final Transform getOrCreateTransform() {
      if (this.bitmap == null) {
         this.bitmap = new Matrix4();
      }
      return this.bitmap;
   }

   public final Transform getBitmap() {
      return this.bitmap;
   }

   public void setTexture(RasterImage texture) {
      this.texture = (RasterImage)RefUtil.swapItem(this, texture, this.texture);
      // texture must not be null. A texture carrying flag 64 turns filtering off; otherwise the
      // renderer's isAlphaPremultiplied result decides.
      this.setFilterEnabled(texture.containsAll(64) ? false : this.getRenderer().isAlphaPremultiplied());
      this.stateDirty = true;
   }

   public void setWraps(int s, int t) {
      this.wrapS = (byte)s;
      this.wrapT = (byte)t;
      this.stateDirty = true;
   }
}
