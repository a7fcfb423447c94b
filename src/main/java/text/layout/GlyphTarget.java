package text.layout;

import app.format.PartSource;

/**
 * Part source that a layout can be attached to and whose text can be wrapped to lines.
 */
public interface GlyphTarget extends PartSource {
   void attach(TextLayout layout);

   void setWordWrap(boolean wrap);
}
