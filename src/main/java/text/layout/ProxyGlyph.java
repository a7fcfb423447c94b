/*
 * Draws another TextLayout's characters into its own raster image and then serves them as a bitmap
 * font. setDelegate copies size, flag state and colour channels from the delegate's glyph.
 * onLayoutChanged rebuilds the image through buildImageFont when the cell area changes size. Until
 * glyph cells exist, measureChar asks the delegate directly, and acceptChars and setChannel
 * forward to the delegate before updating this glyph.
 */
package text.layout;

import ads.item.ImageLoader;
import ads.item.RasterImage;
import app.layout.ColorUtil;
import app.layout.Graphics;
import app.locale.CharSet;

public class ProxyGlyph extends TextBox implements GlyphHolder {

   private TextLayout delegate;

   private ImageLoader fontBuilder;

   protected ProxyGlyph(FontCache fontCache, ImageLoader iLoader, TextLayout initialLayout) {
      super(fontCache, initialLayout.getGlyph().getFontName(), 0);
      fontBuilder = iLoader;
      // The delegate has to be set before the setChannel calls below, since setChannel reads the
      // delegate's tab count.
      setDelegate(initialLayout);
      set(6144);
      // Channel 0 is the background and channel 1 the drawing colour used by buildImageFont.
      this.setChannel(0, 0xFF00FF);
      this.setChannel(1, -1);
   }

   @Override
   protected void onLayoutChanged() {
      RasterImage oldFont = this.getFontRef();
      int currentWidth = this.getMaxWidth();
      int currentHeight = this.getMaxHeight();
      // An image whose size no longer matches the current maximum width and height is dropped, so
      // buildImageFont creates a new blank one.
      if (oldFont != null &&
         (oldFont.getWidth() != currentWidth || oldFont.getHeight() != currentHeight)) {
         oldFont = null;
         setFont(null);
      }
      // A zero width means there are no cells yet, so no image is built; flag 131072 is cleared
      // either way.
      if (currentWidth != 0) {
         RasterImage newFont = buildImageFont(oldFont, currentWidth, currentHeight, getCharMap(), this.getGlyphs());
         if (newFont != oldFont) {
            setFont(newFont);
         }
      }
      clear(131072);
   }

   // Renders every character of the delegate layout into its glyph cell.
   protected RasterImage buildImageFont(RasterImage oldFont, int alignedWidth, int alignedHeight, CharSet chars, Glyph[] glyphs) {
      // A matching old image is reused and drawn over instead of allocating a new one.
      RasterImage result = oldFont;
      if (result == null)
         result = fontBuilder.createBlank(alignedWidth, alignedHeight);
      result.setName("ProxyImageFont.createCharImagesFromBitmapData");
      Graphics g = result.nextDrawable();
      TextLayout ref = delegate;
      containsAny(16);

      // chars.size() must not exceed glyphs.length, since cell i is read for each character i.
      int numChars = chars.size();
      int bgColor = this.getChannel(0);
      int fillColor = this.getChannel(1);
      g.setColor(bgColor);
      g.setColorInt(fillColor);
      for (int i = 0; i < numChars; ++i) {
         Glyph glyph = glyphs[i];
         float x = (int) glyph.left;
         float y = (int) glyph.top;
         float width = glyph.width;
         float height = glyph.height;
         // Clipping to the cell keeps a character from spilling into its neighbours; the cell
         // coordinates are truncated to whole pixels.
         g.setClipBounds(x, y, (int) width, (int) height);
         ref.drawChar(g, chars.charAt(i), x, y, 9);
      }
      g.destroy();
      // An image with flag 32 is only marked with 128, unless this glyph has flag 16384; otherwise
      // a background whose channel 0 is not 255 leads to a tinted copy that replaces the image,
      // and the untinted one is destroyed.
      if (result.containsAny(32)) {
         if (!containsAny(16384)) {
            result.set(128);
         }
      } else {
         int transLvl = ColorUtil.getChannel(bgColor, 0);
         if (transLvl != 255) {
            RasterImage nextImage = fontBuilder.tint(result, bgColor, transLvl);
            result.destroy();
            result = nextImage;
         }
      }
      return result;
   }

   @Override
   public final float measureChar(char ch) {
      // Before glyph cells exist, widths come from the delegate.
      if (this.getGlyphs() == null)
         return delegate.charWidth(ch);
      return super.measureChar(ch);
   }

   @Override
   public void setDelegate(TextLayout ref) {
      float newDelegateWidth = ref.getLineHeight();
      FontGlyph refFont = ref.getGlyph();
      // Nothing changes unless the delegate, its line height or its font name differ; the line
      // height becomes this glyph's width.
      if (delegate != ref ||
         width != newDelegateWidth ||
         !refFont.getFontName().equals(this.getFontName())) {
         delegate = ref;
         this.setWidth(newDelegateWidth);
         this.setHeight(refFont.height);
         FontFactory.copyGlyphState(this, refFont);
         if (refFont instanceof TextBox) {
            TextBox other = (TextBox) refFont;
            super.setChannel(0, other.getChannel(0));
            super.setChannel(1, other.getChannel(1));
         }
      }
   }

   @Override
   public final TextLayout getDelegate() {
      return delegate;
   }

   @Override
   protected boolean acceptChars(char[] chars) {
      TextLayout delegate = this.delegate;
      // The delegate's glyph receives the characters first, then this glyph's own handling runs.
      delegate.getGlyph().acceptChars(chars);
      boolean changed = super.acceptChars(chars);
      return changed;
   }

   @Override
   public void setChannel(int index, int value) {
      // Indices below the delegate's tab count go to the delegate as well; every index is also
      // stored here.
      if (index < delegate.getTabCount())
         delegate.setChannel(index, value);
      super.setChannel(index, value);
   }

}
