/*
 * A font glyph backed by an Android Paint and Typeface. Each setWidth call reapplies the paint,
 * scaling its text size so the span from ascent to descent equals the width and setting the height
 * to the scaled ascent. Measurement and TextRun drawing both use that paint.
 */
package app.text;

import ads.render.FlagUtils;
import android.graphics.Paint;
import android.graphics.Typeface;
import text.layout.FontCache;
import text.layout.FontGlyph;
import text.layout.TextLayout;

public class TypefaceFont extends FontGlyph {
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private Typeface typeface;
    Paint paint;

    public TypefaceFont(Typeface typeface, FontCache fontCache, int flags, float size, String name) {
        super(fontCache, name, flags);
        // The typeface is assigned before setWidth because setWidth applies it to the paint.
        this.typeface = typeface;
        set(8192);
        setWidth(size);
    }

    /**
     * Flag 128 maps to 1 and flag 256 to 2, matching Typeface.BOLD and Typeface.ITALIC, so both
     * flags together give 3.
     */
    public static int toStyleBits(int flags) {
        int bits = 0;
        if (FlagUtils.containsAny(flags, 128)) {
            bits = 1;
        }
        if (FlagUtils.containsAny(flags, 256)) {
            bits |= 2;
        }
        return bits == 0 ? 0 : bits;
    }

    private void applyPaint(Paint paint) {
        this.paint = paint;
        float width = getWidth();
        paint.setTextSize(width);
        this.paint.setTypeface(typeface);
        this.paint.getFontMetrics(fontMetrics);
        Paint.FontMetrics metrics = this.fontMetrics;
        // rescale so that descent - ascent matches the requested size
        float scale = width / (metrics.descent - metrics.ascent);
        // With width 24, ascent -18 and descent 6, the span is 24 and the scale is 1; ascent -15
        // and descent 5 give a scale of 1.2, a height of 18 and a text size of 28.8.
        setHeight(-fontMetrics.ascent * scale);
        this.paint.setTextSize(width * scale);
    }

    @Override
    public final float measureChar(char ch) {
        // Reuses the inherited buffer so a single character can be measured without allocating.
        char[] chars = this.charBuffer;
        chars[0] = ch;
        return this.paint.measureText(chars, 0, 1);
    }

    @Override
    public final float measureChars(char[] chars, int start, int end) {
        return this.paint.measureText(chars, start, end);
    }
    @Override
    public TextLayout createInstance(int i, float size) {
        TextLayout charRun = new TextRun(i, size);
        charRun.swapFont(this);
        return charRun;
    }
    @Override
    protected void setWidth(float size) {
        super.setWidth(size);
        Paint paint2 = this.paint;
        if (paint2 == null) {
            // The first call creates the paint, and later calls reuse it.
            paint2 = new Paint();
        }
        applyPaint(paint2);
    }
}
