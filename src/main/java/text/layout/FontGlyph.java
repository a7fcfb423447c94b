/*
 * Base glyph: an element owned by a FontCache that holds width, height, font name, text and scale,
 * and collects the characters it must support. Text arriving through accept or appendText is
 * merged into pendingText. applyPending later passes that text to acceptChars, or, when none is
 * pending, passes the char set source to acceptSource. Subclasses supply measuring and
 * createInstance.
 */
package text.layout;

import ads.view.Element;
import app.format.FormatPart;
import app.locale.CharSet;
import strutil.StringSink;
import strutil.TextUtils;

public abstract class FontGlyph extends Element implements StringSink {
   protected float width;
   protected float height;
   private String fontName;
   protected String text;
   protected float scale;
   private String pendingText;
   private CharSet source;

   /**
    * A one-element buffer that lets measureChar reuse measureChars without allocating.
    */
   protected char[] charBuffer;

   protected FontGlyph(FontCache fontCache, String fontName, int flags) {
      super(fontCache, 103);
      this.scale = 1;
      this.charBuffer = new char[1];
      this.setFontName(fontName);
      set(flags);
   }

   public void accept(FormatPart element) {
      element.appendTo(this);
   }

   public void appendText(char[] buf, int offset, int len) {
      // addMissingChars merges the new text into the pending text, so repeated fragments
      // accumulate into one pending set.
      pendingText = TextUtils.addMissingChars(pendingText, new String(buf, offset, len));
   }

   public float measureChar(char ch) {
      char[] chars = this.charBuffer;
      chars[0] = ch;
      return measureChars(chars, 0, 1);
   }

   public abstract float measureChars(char[] chars, int ofs, int len);

   public final float getHeight() {
      return height;
   }

   public final String getFontName() {
      return fontName;
   }

   public final FontCache getFontCache() {
      // The owner is the FontCache passed to the constructor.
      return (FontCache) getOwner();
   }

   public final float getWidth() {
      return width;
   }

   public final String getText() {
      return text;
   }

   public final float getScale() {
      return scale;
   }

   public abstract TextLayout createInstance(int flags, float height);

   protected void setHeight(float height) {
      this.height = height;
   }

   protected boolean acceptSource(CharSet source) {
      return true;
   }

   protected boolean acceptChars(char[] chars) {
      return true;
   }

   public void setSource(CharSet value) {
      // Setting a source drops any pending text, so applyPending then falls back to this source.
      this.pendingText = null;
      source = value;
   }

   public void copySourceFrom(FontGlyph other) {
      // Only a BitmapGlyph with a non-null char map changes the source; anything else leaves it as
      // it is.
      if (other instanceof BitmapGlyph) {
         CharSet charMap = ((BitmapGlyph) other).getCharMap();
         if (charMap != null)
            setSource(charMap);
      }
   }

   public void clearSource() {
      setSource(TextUtils.PRINTABLE_ASCII);
   }

   public void applyPending() {
      String s = this.pendingText;
      // Pending text takes priority and is consumed; the source is used only when no text is
      // pending, and it stays set afterwards.
      if (s != null) {
         acceptChars(s.toCharArray());
         this.pendingText = null;
      } else {
         CharSet src;
         if ((src = this.source) != null)
            acceptSource(src);
      }
   }

   protected void setFontName(String fontName) {
      this.fontName = fontName;
   }

   protected void setWidth(float width) {
      this.width = width;
   }

   public void setText(String value) {
      text = value;
      // Flag 1024 tracks whether text is non-null.
      if (value != null)
         set(1024);
      else
         clear(1024);
   }

   protected void setScale(float value) {
      this.scale = value;
   }

   @Override
   public void accept(String text) {
      pendingText = TextUtils.addMissingChars(pendingText, text);
   }
}
