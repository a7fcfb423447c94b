/*
 * Sprite that keeps text in a growable char buffer, lays it out through an attached TextLayout
 * into glyph and position arrays while bounds are computed, and draws those arrays in paint. Text
 * comes from setText and setNumber, or from setValue and setPart, which format the FormatPart at a
 * precision. Bounds must be computed before paint: empty text or no renderer clears the glyphs,
 * and paint then draws nothing. Word wrap and an optional SizeConstraint control the width lines
 * wrap to.
 */
package ads.item;

import ads.util.ArrayOps;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;
import strutil.TextUtils;
import text.layout.GlyphTarget;
import text.layout.TextLayout;

/**
 * A Sprite that renders text at a given precision. Change the precision at runtime.
 */

public class TextLabel extends PivotSprite implements PaintCallback, GlyphTarget
{
    /**
     * Static buffer shared by setNumber; setText copies its characters out, so later calls can
     * clear it.
     */
    private static StringBuffer scratchBuffer = new StringBuffer();

    /**
     * Carries the pivot into renderText.
     */
    private static final VecF3D scratchVector = new VecF3D();

    /**
     * Shared scratch for the wrap limit that the size constraint widens in layoutText.
     */
    private static final BoundingBox scratchLimit = new BoundingBox();

    /*
     * properties
     */
    private FormatPart font;

    private int precision;

    /*
     * state
     */
    private char[] chars;

    /**
     * Count of valid characters; chars can be longer because ensureCapacity only ever grows it.
     */
    private int length;

    /**
     * Output of splitLines, handed back to it on the next layout; null until text has been laid
     * out.
     */
    protected int[] glyphs;

    protected TextLayout renderer;

    private float[] positions;

    private int spacing;

    /**
     * Created by the first getSizeConstraint call; null means the wrap width is not limited.
     */
    private SizeConstraint sizeConstraint;

    protected TextLabel(TextLabel copySource)
    {
        super(copySource);
        font = copySource.font;
        precision = copySource.precision;
        // Font and renderer are shared while the arrays are duplicated through ArrayOps; a size
        // constraint is rebuilt for the new label.
        chars = (char[]) ArrayOps.deepCopy(copySource.chars);
        length = copySource.length;
        glyphs = (int[]) ArrayOps.deepCopy(copySource.glyphs);
        renderer = copySource.renderer;
        positions = (float[]) ArrayOps.deepCopy(copySource.positions);
        spacing = copySource.spacing;
        sizeConstraint = copySource.sizeConstraint == null ? null
                : new SizeConstraint(copySource.sizeConstraint, this);
    }

    protected TextLabel(ImageLoader imageSource, int anchorX, int anchorY, int flags)
    {
        super(imageSource, anchorX, anchorY, flags);
        setAt(2, 260);
        setAt(3, 48);
        setPivotFromIndex(36);
    }

    public int getFontHeight()
    {
        if (font == null)
        {
            // Without a font it reports 1.
            return 1;
        }
        return font.size();
    }

    protected final int getCharCapacity()
    {
        return chars == null ? 0 : chars.length;
    }

    public final boolean isWordWrap()
    {
        return containsAllAt(3, 16);
    }

    public final int getPrecision()
    {
        return precision;
    }

    public void setText(String text)
    {
        if (text == null)
        {
            // null is treated as empty; ensureCapacity(0) allocates nothing and keeps any existing
            // buffer.
            length = 0;
            ensureCapacity(0);
        } else
        {
            length = text.length();
            ensureCapacity(length);
            if (length > 0)
            {
                text.getChars(0, length, chars, 0);
            }
        }
        // Marking the node stale makes combineBounds rerun layout with the new text.
        markNeedsUpdate();
    }

    public void setText(StringBuffer text)
    {
        if (text == null)
        {
            length = 0;
            ensureCapacity(length);
        } else
        {
            length = text.length();

            if (length > 0)
            {
                ensureCapacity(length);
                TextUtils.insertChars(text, 0, length, chars, 0);
            }
        }
        markNeedsUpdate();
    }

    public final void attach(FormatPart font, TextLayout mySink)
    {
        attach(font, mySink, -1);
    }

    public final void attach(FormatPart font, TextLayout mySink, int anchor)
    {
        // The renderer is attached before setPart, which formats the font into text right away; an
        // anchor of -1 keeps the current pivot.
        attach(mySink);
        setPart(font);
        if (anchor != -1)
        {
            setPivotFromIndex(anchor);
        }
    }

    protected void allocateChars(int count)
    {
        chars = new char[count];
    }

    public final void setNumber(int v)
    {
        // For example, 42 becomes the text "42".
        scratchBuffer.setLength(0);
        scratchBuffer.append(v);
        setText(scratchBuffer);
    }

    /**
     * Attach to a TextLayout that will render this text.
     *
     * @param sink
     */
    @Override
    public void attach(TextLayout sink)
    {
        renderer = sink;
        markNeedsUpdate();
    }

    public void preloadGlyphs()
    {
        if (renderer != null)
        {
            FormatPart part = getPart();

            // With a format part, the whole part goes to the renderer's getGlyph() target;
            // otherwise only the current characters do.
            if (part != null)
            {
                renderer.getGlyph().accept(part);
            } else if (length > 0)
            {
                renderer.getGlyph().appendText(chars, 0, length);
            }
        }
    }

    @Override
    public void setValue(int precision)
    {
        this.precision = precision;

        if (font != null)
        {
            // The buffer is borrowed and released with popDepth only after setText has copied its
            // characters. Without a font only the precision is stored.
            StringBuffer text = TextUtils.borrowBuffer();

            font.appendAt(text, precision);

            setText(text);

            TextUtils.popDepth();
        }
    }

    @Override
    public final void setPart(FormatPart font)
    {
        this.font = font;
        // Setting a new font resets precision to 0 and reformats the text.
        setValue(0);
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox perspectiveRect, BoundingBox myLocalBounds)
    {
        if (length == 0 || renderer == null)
        {
            // Clearing these makes paint return early.
            glyphs = null;
            positions = null;
            return null;
        }

        layoutText(perspectiveRect, myLocalBounds);

        if (!containsAllAt(4, 4))
        {
            myLocalBounds.negate();
        }

        return myLocalBounds;
    }

    @Override
    public void paint(Graphics graphics, Transform parentTransform, int flags)
    {
        if (glyphs == null)
        {
            return;
        }

        BoundingBox renderRect = getBoundsNode();

        // Text starts at the bounds node's min corner, offset by the parent transform's
        // translation axes.
        float ox = renderRect.minX + parentTransform.getAxis(0);
        float oy = renderRect.minY + parentTransform.getAxis(1);

        // Color is set before drawLines so every glyph uses it.
        graphics.setColorAlpha(getCombinedColor(), flags);
        renderer.drawLines(graphics, chars, glyphs, positions, renderRect, flags, ox, oy, pivotX, pivotY);
    }

    @Override
    public void setWordWrap(boolean wordWrap)
    {
        assignAt(3, 16, wordWrap);
    }

    @Override
    public final FormatPart getPart()
    {
        return font;
    }

    @Override
    public Object copy()
    {
        return new TextLabel(this);
    }

    protected BoundingBox layoutText(BoundingBox perspectiveRect, BoundingBox myLocalBounds)
    {
        boolean negOrigin = containsAllAt(3, 32);
        // This is the same bit that setWordWrap sets and isWordWrap reads.
        boolean wrapText = containsAllAt(3, 16);

        TextLayout r = renderer;

        char[] aChars = chars;
        int aLen = length;
        int[] oldGlyphs = glyphs;

        if (wrapText)
        {
            // The size constraint keeps the lines from wrapping narrower than its minimum.
            BoundingBox limit = perspectiveRect;
            if (sizeConstraint != null && limit != null)
            {
                limit = sizeConstraint.apply(limit, scratchLimit);
            }
            // A null perspectiveRect leaves the limit null even with wrapping on.
            glyphs = r.splitLines(aChars, aLen, oldGlyphs, limit, negOrigin);
        } else
        {
            // Without wrapping, no width limit is passed.
            glyphs = r.splitLines(aChars, aLen, oldGlyphs, null, negOrigin);
        }

        scratchVector.x = pivotX;
        scratchVector.y = pivotY;

        // myLocalBounds is passed to renderText and then returned as the label's bounds.
        positions = r.renderText(chars, glyphs, positions, scratchVector, spacing, myLocalBounds);

        return myLocalBounds;
    }

    public final void ensureCapacity(int count)
    {
        // allocateChars replaces the array without copying, so callers fill it afterwards; zero or
        // negative counts never allocate.
        if (count > 0 && (chars == null || chars.length < count))
        {
            allocateChars(count);
        }
    }

    public final TextLayout getRenderer()
    {
        return renderer;
    }

    /**
     * The smallest size this label wraps its text in, created on first use.
     */
    public final SizeConstraint getSizeConstraint()
    {
        if (sizeConstraint == null)
        {
            // Created on first request and bound to this label; from then on layoutText applies it
            // whenever wrapping is on.
            sizeConstraint = new SizeConstraint(this);
        }
        return sizeConstraint;
    }
}
