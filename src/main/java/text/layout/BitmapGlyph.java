/*
 * Wraps a raster image plus a char map and a parallel Glyph array into a measurable, drawable
 * bitmap font. A character is found through indexOf in the char map, and that index selects its
 * Glyph, whose width and advance feed the measuring methods. A positive fixedWidth overrides the
 * per-glyph widths. createInstance picks a layout class by flag 32768 and binds this glyph to it
 * with swapFont. layoutGlyphs computes the cell grid for a char set, doubling the image width
 * until a maximum is reached and then wrapping to new rows.
 */
package text.layout;

import ads.item.RasterImage;
import app.locale.CharSet;
import app.pixel.MathUtil;

public class BitmapGlyph extends FontGlyph {

   RasterImage font;
   private CharSet charMap;
   private int fixedWidth;
   private Glyph[] glyphs;

   /**
    * Every constructor chains here, so each new instance starts with flag 32768 set, which makes
    * createInstance build a ScaledTextLayout unless the flag is cleared later.
    */
   public BitmapGlyph(FontCache fontCache, String fontName, int flags) {
      super(fontCache, fontName, flags);
      set(32768);
   }

   protected BitmapGlyph(FontCache fontCache, String fontName, int style, float height) {
      this(fontCache, fontName, style);
      // The height is stored through setWidth, and FontCache.selectBest later reads that width
      // field as the candidate's height.
      setWidth(height);
   }

   public BitmapGlyph(FontCache fontCache, String fontName, int style, RasterImage font, float textSize, CharSet source, Glyph[] glyphs) {
      // Bit 0x20 is ORed into whatever style is passed, so FontFactory's style 0 still yields
      // 0x20.
      this(fontCache, fontName, style | 0x20, textSize);
      setFont(font);
      // source and glyphs must be parallel: getGlyph uses source.indexOf(ch) directly as an index
      // into glyphs.
      setCharMapAndGlyphs(source, glyphs);
   }

   protected final CharSet getCharMap() {
      return charMap;
   }

   public RasterImage getFont() {
      return font;
   }

   protected final RasterImage getFontRef() {
      return font;
   }

   protected void setGlyphs(Glyph[] glyphs) {
      this.glyphs = glyphs;
   }

   protected void setCharMapAndGlyphs(CharSet source, Glyph[] glyphs) {
      charMap = source;
      setGlyphs(glyphs);
   }

   protected void setFont(RasterImage value) {
      font = value;
   }

   @Override
   public float measureChar(char ch) {
      int fixedSize = fixedWidth;
      if (fixedSize > 0)
         return fixedSize;
      Glyph glyph = getGlyph(ch);
      if (glyph != null)
         return glyph.width;
      return 0;
   }

   @Override
   public float measureChars(char[] chars, int ofs, int len) {
      int fixedSize = fixedWidth;
      if (fixedSize > 0)
         return len * fixedSize;
      // Each character except the last adds its advance and the last adds its width; with advance
      // 10 and width 8, "ab" measures 10 + 8 = 18. Characters missing from the map add nothing.
      int last = len + ofs - 1;
      float value = 0;
      while (ofs <= last) {
         Glyph glyph;
         if ((glyph = getGlyph(chars[ofs])) != null)
            value += (ofs < last ? glyph.advance : glyph.width);
         ++ofs;
      }
      return value;
   }

   @Override
   public TextLayout createInstance(int sizeMode, float scale) {
      TextLayout layout;
      if (containsAny(32768))
         layout = new ScaledTextLayout(sizeMode, scale);
      else
         layout = new PlainTextLayout(sizeMode, scale);
      layout.swapFont(this);
      return layout;
   }

   // Lays the characters out in rows, doubling the image width up to the
   // maximum before starting a new row.
   protected Glyph[] layoutGlyphs(CharSet chars, float fontHeight, int[] imgSize, int x, int y, int w, int h, int letterSpacing, int rowSpacing) {
      int num = chars.size();
      int tileSize;
      int maxImageSize;
      // A zero w lets the image start one pixel wide and grow by doubling up to the cache's
      // maximum; a non-zero w is fixed as both start and limit.
      if (w == 0) {
         maxImageSize = getFontCache().getMaxImageSize();
         w = 1;
      } else
         maxImageSize = w;
      int chTh = 0;
      boolean matchSymbols = containsAny(16);
      // With flag 16 set, every cell takes the width of a space, so all cells are equally wide.
      if (matchSymbols)
         chTh = (int) Math.ceil(measureChar(' '));
      tileSize = (int) Math.ceil(fontHeight);
      Glyph[] glyphs = new Glyph[num];
      for (int i = 0; i < num; ++i) {
         if (!matchSymbols)
            chTh = (int) Math.ceil(measureChar(chars.charAt(i)));
         // Doubling comes before row wrapping: with a limit of 1024 and w = 1, a 10-pixel first
         // character grows w through 2, 4, 8 to 16 with x still 0.
         while (x + chTh > w) {
            if (w == maxImageSize) {
               y += (tileSize + rowSpacing);
               x = 0;
            } else
               w <<= 1;
         }
         glyphs[i] = new Glyph(x, y, chTh, tileSize, chTh);
         x += (chTh + letterSpacing);
      }
      // A zero h is derived from the bottom of the last row, y + tileSize, passed through
      // MathUtil.nextPowerOfTwo.
      if (h == 0)
         h = MathUtil.nextPowerOfTwo((int) Math.ceil(y + tileSize));
      if (imgSize != null) {
         imgSize[0] = w;
         imgSize[1] = h;
      }
      return glyphs;
   }

   public Glyph getGlyph(char ch) {
      int charIndex;
      // Returns null when the character is absent or no char map is set yet.
      if ((charIndex = indexOf(ch)) != -1)
         return glyphs[charIndex];
      return null;
   }

   protected final Glyph[] getGlyphs() {
      return glyphs;
   }

   protected final int indexOf(char ch) {
      // A proxy font has no char map until the screen's texts first hand it their characters.
      return charMap == null ? -1 : charMap.indexOf(ch);
   }
}
