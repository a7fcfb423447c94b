/*
 * Static helpers that build bitmap fonts from a source image, copy glyph state from one glyph to
 * another, and wrap layouts in a SteppedTextLayout that applies an offset.
 */
package text.layout;

import ads.item.RasterImage;
import app.locale.CharSet;
import app.locale.UnionCharSet;

public abstract class FontFactory {

   public static TextLayout ensureWrapped(TextLayout layout, float xOffset, float yOffset, int color) {
      // A layout that is already a SteppedTextLayout is returned unchanged, so wrappers are never
      // nested.
      if (!(layout instanceof SteppedTextLayout))
         layout = createOffsetWrapper(layout, xOffset, yOffset, color);
      return layout;
   }

   protected static void copyGlyphState(FontGlyph target, FontGlyph source) {
      // Only the bits under mask 0x47F0 are replaced by the source's; all other flag bits of the
      // target stay.
      target.clear(0x47F0);
      target.set(0x47F0 & source.getBits());
      target.setText(source.text);
      target.setFontName(source.getFontName());
      target.copySourceFrom(target);
      target.applyPending();
   }

   public static final BitmapGlyph createBitmapFont(FontCache font, String fontName, RasterImage imgSrc, int cols, float[] srcX, float[] srcY, float[][][] texCoords, float srcCharWidth, float srcCharHeight, float inset, float dpScale, float textSize, CharSet charList, CharSet charList2, CharSet printableChars) {
      RasterImage sourceImage = imgSrc;
      // The image width divided by the column count gives the pixel scale: 512 pixels over 16
      // columns gives 32.
      float widthScale = (float) sourceImage.getWidth() / (float) cols;
      Glyph[] glyphs;
      CharSet allChars;
      glyphs = Glyph.buildGlyphsFlat(charList, srcX, srcY, texCoords, srcCharWidth, srcCharHeight, inset, widthScale, dpScale);
      allChars = charList;
      if (charList2 != null) {
         glyphs = Glyph.appendGlyphs(glyphs, charList, charList2, printableChars);
         allChars = new UnionCharSet(new CharSet[] { charList, charList2 });
      }
      // The glyph width trims the inset from both sides: with srcCharWidth 1, inset 0.1 and scale
      // 32 it is 0.8 * 32 = 25.6.
      BitmapGlyph bmpGlyph = font.createBitmapGlyph(fontName, 0, sourceImage, (srcCharWidth - 2f * inset) * widthScale, allChars, glyphs);
      bmpGlyph.setScale(textSize);
      return bmpGlyph;
   }

   public static TextLayout createOffsetWrapper(TextLayout layout, float xOffset, float yOffset, int color) {
      // Steps 0 and 1 take the negated offsets, so the inner layout is shifted by -xOffset and
      // -yOffset.
      SteppedTextLayout temp = new SteppedTextLayout(new int[] { color, -1 });
      temp.setStep(0, -xOffset);
      temp.setStep(1, -yOffset);
      temp.setInner(layout);
      return temp;
   }
}
