/*
 * Static helpers for the 3D renderer: stereo sub-viewport selection, small index and
 * primitive-size arithmetic, and shared converters and a sampler created once in the static
 * initializer.
 */
package app.element;

import app.geom3d.Rect2D;
import app.math.MathUtil;
import app.pixel.ArrayConverter;
import app.pixel.DepthConverter;
import app.pixel.IntConverter;
import app.pixel.ShortConverter;
import app.raster.Sampler;

public abstract class Util3D
{
    /**
     * Vertex attribute flag bits of the texture coordinate sets, 64 << unit for texture units 0
     * and 1 (VertexBuffer2.sizeForType, type 5). The shaders pick their texture variant from them.
     */
    public static final int TEXTURE_FLAG_MASK = (64 << 2) - 64;
    public static final ArrayConverter SHORT_CONVERTER;
    public static final ArrayConverter INT_CONVERTER;
    public static final ArrayConverter DEPTH_CONVERTER;
    protected static final Sampler DEFAULT_CACHE;
    public static final int CACHE_DEPTH;
    public static final int DEFAULT_LIMIT;
    private static final short[] QUAD_TRIANGLE_INDICES;
    private static final short[] QUAD_OUTLINE_INDICES;

    /**
     * Stereo types 0, 1 and 3 copy the whole viewport. Other types split it in half, with eye 0
     * taking the left half and any other eye value the right half. For width 801, each half is 400
     * wide and the right half starts at left+400, so one column is dropped.
     */
    public static void computeSubViewport(final Rect2D rect2D, final Rect2D rect2D2, final int n, final int n2) {
        if (n == 0 || n == 1 || n == 3) {
            rect2D2.assign(rect2D);
        }
        else {
            // Side-by-side stereo: take the left or the right half of the viewport
            final int left = rect2D.left;
            if (n2 == 0) {
                rect2D2.left = left;
                rect2D2.top = rect2D.top;
                rect2D2.width = rect2D.width / 2;
            }
            else {
                final int width = rect2D.width;
                rect2D2.left = left + width / 2;
                rect2D2.top = rect2D.top;
                rect2D2.width = width / 2;
            }
            rect2D2.height = rect2D.height;
        }
    }

    /**
     * Returns the length plus the sum of (entry - n). For example, {3, 5} with n=2 gives 2 + 1 + 3
     * = 6.
     */
    public static int sumIndexDeltas(final short[] array, final int n) {
        final int length = array.length;
        int n2 = length;
        for (int i = 0; i < length; ++i) {
            n2 += array[i] - n;
        }
        return n2;
    }

    /**
     * Mode 0 gives 1 vertex, modes 1 and 2 give 2, and every other mode, including negatives,
     * gives 3.
     */
    public static int primitiveVertexCount(final int n) {
        switch (n) {
            default: {
                return 3;
            }
            case 2:
            case 1: {
                return 2;
            }
            case 0: {
                return 1;
            }
        }
    }

    static {
        SHORT_CONVERTER = new ShortConverter(65536);
        INT_CONVERTER = new IntConverter(65536);
        DEPTH_CONVERTER = new DepthConverter(65536);
        DEFAULT_CACHE = MathUtil.getSampler();
        // Must follow the DEFAULT_CACHE assignment, which it reads.
        CACHE_DEPTH = Util3D.DEFAULT_CACHE.getDepth();
        DEFAULT_LIMIT = app.pixel.MathUtil.powerInt(64, 2);
        QUAD_TRIANGLE_INDICES = new short[] { 0, 1, 2, 2, 1, 3 };
        QUAD_OUTLINE_INDICES = new short[] { 0, 1, 3, 2, 0 };
    }
}
