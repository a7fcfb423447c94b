package ads.item;

/**
 * Receives textured triangles vertex by vertex: each vertex gives its position (x, y) followed
 * by one texture coordinate pair (u, v), or by two pairs in the dual texture form.
 */
public interface Textured
{
    void putTriangleAndQuad(float x0, float y0, float u0, float v0,
                            float x1, float y1, float u1, float v1,
                            float x2, float y2, float u2, float v2);

    void putTriangleAndTwoQuads(float x0, float y0, float u0, float v0, float s0, float t0,
                                float x1, float y1, float u1, float v1, float s1, float t1,
                                float x2, float y2, float u2, float v2, float s2, float t2);
}
