package ads.item;

/**
 * Receives textured triangles, for example from StrokeBuilder.
 */
public interface TriangleSink
{
    /**
     * One triangle: position (x, y) and texture coordinates (u, v) of each corner.
     */
    void addTriangle(float x0, float y0, float u0, float v0,
            float x1, float y1, float u1, float v1,
            float x2, float y2, float u2, float v2);

    /**
     * One triangle whose corners also carry alpha-mask coordinates (s, t). A sink without a mask
     * channel draws it as a plain triangle.
     */
    default void addDualTexTriangle(float x0, float y0, float u0, float v0, float s0, float t0,
            float x1, float y1, float u1, float v1, float s1, float t1,
            float x2, float y2, float u2, float v2, float s2, float t2)
    {
        addTriangle(x0, y0, u0, v0, x1, y1, u1, v1, x2, y2, u2, v2);
    }
}
