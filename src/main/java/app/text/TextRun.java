/*
 * A text layout that draws runs directly onto the Android canvas behind a CanvasDrawer, using the
 * TypefaceFont's paint.
 */
package app.text;

import android.graphics.Paint;
import app.geom3d.BoundingBox2;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import canvas.CanvasDrawer;
import text.layout.FilteredTextLayout;
import text.layout.FontGlyph;

public class TextRun extends FilteredTextLayout {
    private static final BoundingBox2 sharedPoint = new BoundingBox2();

    public TextRun(int i, float f) {
        super(i, f);
    }

    public TextRun(TextRun charRun) {
        super(charRun);
    }

    @Override
    public void drawRun(Graphics graphics, char[] chars, int start, int end, float x, float y, int align) {
        FontGlyph font = this.font;
        // Align 9 draws at x and y unchanged. Any other value places the run by its measured width
        // through LayoutUtils.placeAligned into a shared box, whose corner becomes the origin.
        if (align != 9) {
            float measureChars = font.measureChars(chars, start, end);
            float width = font.getWidth();
            BoundingBox2 point = sharedPoint;
            LayoutUtils.placeAligned(x, y, measureChars, width, align,0, point);
            x = point.minX;
            y = point.minY;
        }
        // The font must be a TypefaceFont and graphics a CanvasDrawer; y is moved down by the font
        // height because drawText takes a baseline.
        Paint paint = ((TypefaceFont) font).paint;
        paint.setColor(graphics.getColor());
        ((CanvasDrawer) graphics).getCanvas().drawText(chars, start, end, x, y + font.getHeight(), paint);
    }

    @Override
    public Object copy() {
        return new TextRun(this);
    }

}
