/*
 * Draws numbers or other strings as one fading particle per character, using the glyphs of one or
 * more text layouts. The constructor builds one sprite table in which the glyphs of layout i
 * occupy the slots from i times the number of known characters. drawText centres a string on a
 * position and spawns one particle per character, choosing each sprite from the layout's index and
 * the character's offset from '0'. spawnEmit then moves each particle and fades its alpha
 * linearly, removing it once its timer reaches the threshold.
 */
package app.effects;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import ads.util.ArrayOps;
import app.math.MathUtil;
import particles.ParticleSystem;
import particles.SizedItem;
import text.layout.BitmapGlyph;
import text.layout.Glyph;
import text.layout.TextLayout;

/**
 * Display 0 - 9 digits of any sort, or indeed, any string content provided it uses the appropriate
 * set of symbols (e.g. 0-9). Each symbol must be present in incrementing order starting with the
 * lowest (0), for example, {'0', '1', ... '9'}.
 */
public class NumberDisplay extends BaseRingEntity {
    /**
     * A single buffer is shared by every instance, so its contents are valid only until the next
     * drawNumber call.
     */
    private static final StringBuffer sharedBuffer = new StringBuffer(10);
    private final TextLayout[] fonts;
    private float startScale;
    private float endScale;
    private int threshold;
    private int charCount;

    public NumberDisplay(AbstractEntityFactoryScene pecb, int maxEmitters
            , int mode
            , TextLayout[] layouts
            , char[] knownDigits, int fadeMillis) {
        // The texture is taken from the first layout's font image.
        super(pecb, maxEmitters, mode, 179,
                createAllGlyphs(layouts, knownDigits),
                ((BitmapGlyph) layouts[0].getGlyph()).getFont(), -1, -1);
        fonts = layouts;
        charCount = knownDigits.length;
        threshold = fadeMillis;
        final float decorScale = ((AbstractEntityFactoryScene) getGameContext()).getDecorScale();
        // By default the scale runs from 3 times to 9 times the scene's decor scale.
        setScaleRange(3f * decorScale, 9f * decorScale);
    }

    protected static SizedItem[] createGlyphs(TextLayout layout, char[] knownDigits) {
        final BitmapGlyph font10 = (BitmapGlyph) layout.getGlyph();
        final RasterImage image = font10.getFont();
        final int texWidthBytes = image.getWidth();
        final int texHeightBytes = image.getHeight();
        SizedItem[] sprites = new SizedItem[knownDigits.length];
        // Each sprite covers its glyph's rectangle and is offset by half of the character's
        // advance width.
        for (int i = 0, limit = knownDigits.length; i < limit; i++) {
            final char c = knownDigits[i];
            Glyph glyph = font10.getGlyph(c);
            final ImageFragment fragment = new ImageFragment(
                    new GridFrame(glyph.left, glyph.top, glyph.width, glyph.height, glyph.width, glyph.height, 1, 1
                            , 36), texWidthBytes, texHeightBytes);
            sprites[i] = new SizedItem(layout.charWidth(c) * 0.5f, 0
                    , fragment);
        }
        return sprites;
    }

    protected static SizedItem[] createAllGlyphs(TextLayout[] layouts, char[] knownDigits) {
        final int len = knownDigits.length;
        // For example, 2 layouts with 10 known characters give 20 slots, with the second layout's
        // glyphs in slots 10 to 19.
        SizedItem[] items = new SizedItem[len * layouts.length];
        for (int i = 0; i < layouts.length; ++i) {
            System.arraycopy(createGlyphs(layouts[i], knownDigits), 0, items, i * len, len);
        }
        return items;
    }

    public void drawNumber(VecF3D position, TextLayout layout, float scale, int digit) {
        final StringBuffer buffer = sharedBuffer;
        buffer.setLength(0);
        drawText(position, layout, scale, buffer.append(digit));
    }

    public void drawText(VecF3D position, TextLayout layout, float scale, StringBuffer buffer) {
        final int stringLength = buffer.length();
        // The string is drawn only if every character fits in the remaining capacity; otherwise
        // nothing is spawned.
        if (getLiveCount() + stringLength <= getCapacity()) {
            final int fontIndex = ArrayOps.indexOfIdentity(fonts, layout);
            final float fontOffset = fontIndex * charCount;
            final float halfScale = scale * 0.5f;
            // The start x is half of the scaled text width to the left of the position, which
            // centres the string.
            float x = position.x - layout.measureText(buffer) * 0.5f * scale;
            final float y = position.y;
            // The scale is interpolated by the layout's position in the array. With 3 layouts,
            // index 1 gets the midpoint of the range and index 2 gets the end scale, and a single
            // layout always uses the start scale.
            final float scaleFactor = fonts.length > 1 ? (float) fontIndex / (fonts.length - 1) : 0f;
            final float startScale = MathUtil.lerp(this.startScale, this.endScale, scaleFactor);
            int state;
            char digit;
            for (int i = 0; i < stringLength; ++i) {
                digit = buffer.charAt(i);
                // This assumes characters run contiguously from '0'. For example, '7' in layout 1
                // with 10 known characters selects slot 17.
                state = (int) fontOffset + (digit - '0');
                final float charWidth = layout.charWidth(digit) * halfScale;
                // Advancing by half a width before the spawn and half after places each glyph at
                // its own centre.
                x += charWidth;
                spawnAt(x, y, position.z, 0, startScale, 0f, charWidth, -1, state, 0, 0);
                x += charWidth;
            }
        }
    }

    public final float getEndScale() {
        return endScale;
    }

    public final float getStartScale() {
        return startScale;
    }

    public void setThreshold(int fadeMillis) {
        threshold = fadeMillis;
    }

    public void setScaleRange(float startScale, float endScale) {
        this.startScale = startScale;
        this.endScale = endScale;
    }

    @Override
    protected void spawnEmit(float deltaMillis) {
        final int[] timers = getTimers();
        final float[] positions = getPositions();
        final float[] velocities = getVelocities();
        final byte[] colors = getColors();
        int i = 0;

        final int live = getLiveCount();
        int index = ParticleSystem.alphaIndex;
        int liveCount = 0;
        final int defaultAlpha = getDefaultAlpha();
        int timer;
        // The loop stops once it has visited as many occupied slots as there are live particles. A
        // timer of Integer.MIN_VALUE marks an empty slot, and i advances by three position
        // components per slot.
        for (int j = 0; liveCount < live; i += 3) {
            timer = timers[j];
            if (timer != Integer.MIN_VALUE) {
                ++liveCount;
                if (timer >= threshold) {
                    // A particle is removed once its timer reaches the threshold.
                    removeParticle(j);
                } else {
                    positions[i + 0] += velocities[i + 0] * deltaMillis;
                    positions[i + 1] += velocities[i + 1] * deltaMillis;
                    positions[i + 2] += velocities[i + 2] * deltaMillis;
                    // For example, with a default alpha of 255, a threshold of 1000 and a timer of
                    // 250, integer arithmetic gives 255 - 63 = 192.
                    colors[index] = (byte) (defaultAlpha - timer * defaultAlpha / threshold);
                }
            }
            ++j;
            index += ParticleSystem.vertexStride;
        }
    }
}
