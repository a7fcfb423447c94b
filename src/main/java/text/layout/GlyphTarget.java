package text.layout;

import app.format.PartSource;

/**
 * Part source that a layout can be attached to and that can be switched on or off.
 */
public interface GlyphTarget extends PartSource {
   void attach(TextLayout layout);

   void setEnabled(boolean enabled);
}
