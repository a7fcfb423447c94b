/*
 * Lets a glyph swap and expose the TextLayout it draws through.
 */
package text.layout;

public interface GlyphHolder {
   void setDelegate(TextLayout delegate);

   TextLayout getDelegate();
}
