/*
 * Static helpers that turn point lists into textured triangles for a TriangleSink. drawStrip fans
 * triangles out from the first point, mapping each point into texIn's unit space and then into
 * texOut for texture coordinates, optionally rotated about texIn's origin and paired with
 * alpha-mask coordinates. drawOutline treats its points as a closed loop: computeVertices builds a
 * StrokeGeometry per vertex from its neighbours and normals, then each vertex emits two join
 * triangles and, when enabled, a quad whose u grows with edge length.
 */
package ads.item;

import app.geom3d.BoundingBox2;
import app.math.MathUtil;

/**
 * Builds textured triangles for a fan of points and for a thick outline.
 */

public abstract class StrokeBuilder
{
    static float miterScale(float xn, float yn, float xp, float yp)
    {
        float dot = xn * xp + yn * yp;

        float beta = (float) MathUtil.asin(dot);

        return 1f / (float) Math.sin(beta);
    }

    public static void drawStrip(TriangleSink t, float[] xys, BoundingBox2 texIn, BoundingBox2 texOut, BoundingBox2 alphaMask,
            float rotation)
    {
        // A fan of n points gives n - 2 triangles, each made of point 0 and points i + 1 and i +
        // 2; 5 points (10 floats) give 3. Fewer than 3 points leave the loop empty, though the
        // first point is still read.
        int vertCount = xys.length / 2 - 2;

        float fx = xys[0];
        float fy = xys[1];

        float ffx;
        float ffy;

        // Point 0 belongs to every triangle, so its coordinates are computed once before the loop.
        float fu = texIn.toUnitX(fx);
        float fv = texIn.toUnitY(fy);

        float fu2;
        float fv2;

        // rotation pivot and its cosine / sine, shared by all points
        float axis0;
        float axis1;
        float ss;
        float cc;

        {
            ffx = texOut.lerpX(fu);
            ffy = texOut.lerpY(fv);

            if (rotation != 0)
            {
                float orx = texIn.toUnitX(0);
                float ory = texIn.toUnitY(0);

                axis0 = texOut.lerpX(orx);
                axis1 = texOut.lerpY(ory);

                ss = (float) Math.cos(rotation);
                cc = (float) Math.sin(rotation);

                float x = ffx - axis0;
                float y = ffy - axis1;

                // Rotates by rotation radians about the pivot: x' = x cos - y sin and y' = y cos +
                // x sin.
                float x1 = axis0 + x * ss - y * cc;
                float y1 = axis1 + y * ss + x * cc;

                ffx = x1;
                ffy = y1;
            } else
            {
                // These assignments only satisfy Java's definite assignment; the values are read
                // only when rotation is non-zero.
                axis0 = axis1 = ss = cc = 0;
            }

            if (alphaMask != null)
            {
                fu2 = alphaMask.lerpX(fu);
                fv2 = alphaMask.lerpY(fv);
            } else
            {
                // Without a mask these zeros go unused, since only addTriangle runs then.
                fu2 = fv2 = 0;
            }
        }

        // ptr and ptr2 index the floats of the second and third fan points and move one point per
        // triangle.
        int ptr = 2;
        int ptr2 = 4;

        for (int i = 0; i < vertCount; i += 1)
        {
            float secondx = xys[ptr + 0];
            float secondy = xys[ptr + 1];

            float thirdx = xys[ptr2 + 0];
            float thirdy = xys[ptr2 + 1];

            float secondu = texIn.toUnitX(secondx);
            float secondv = texIn.toUnitY(secondy);

            float thirdu = texIn.toUnitX(thirdx);
            float thirdv = texIn.toUnitY(thirdy);

            float ssx = texOut.lerpX(secondu);
            float ssy = texOut.lerpY(secondv);

            float tttx = texOut.lerpX(thirdu);
            float tttu = texOut.lerpY(thirdv);

            if (rotation != 0)
            {
                float x = ssx - axis0;
                float y = ssy - axis1;

                float x1 = axis0 + x * ss - y * cc;
                float y1 = axis1 + y * ss + x * cc;

                ssx = x1;
                ssy = y1;

                x = tttx - axis0;
                y = tttu - axis1;

                x1 = axis0 + x * ss - y * cc;
                y1 = axis1 + y * ss + x * cc;

                tttx = x1;
                tttu = y1;
            }

            if (alphaMask != null)
            {
                // Mask coordinates come from lerping the texIn unit coordinates through alphaMask,
                // not from the texOut values.
                float secondu1 = alphaMask.lerpX(secondu);
                float secondv1 = alphaMask.lerpY(secondv);

                float thirdu1 = alphaMask.lerpX(thirdu);
                float thirdv1 = alphaMask.lerpY(thirdv);

                // Each vertex supplies position, texture coordinates and mask coordinates, in that
                // order.
                t.addDualTexTriangle(
                        //
                        fx, fy, ffx, ffy, fu2, fv2, //
                        secondx, secondy, ssx, ssy, secondu1, secondv1,//
                        thirdx, thirdy, tttx, tttu, thirdu1, thirdv1 //
                );
            } else
            {
                t.addTriangle(
                        //
                        fx, fy, ffx, ffy, //
                        secondx, secondy, ssx, ssy,//
                        thirdx, thirdy, tttx, tttu //
                );
            }

            ptr += 2;
            ptr2 += 2;
        }
    }

    /**
     * Will produce outline from verts while writing spatially normalized texture coordinates to the sink.
     *
     * @param sink
     * @param verts
     * @param normals
     * @param radius
     * @param ms
     */

    public static void drawOutline(TriangleSink sink, float[] verts, float[] normals, float radius, float ms, float al)
    {
        // The last vertex connects back to vertex 0, and u starts at 0 and accumulates along the
        // loop.
        int vertCount = verts.length / 2;

        float al0 = 0;
        float al1;

        // A new StrokeGeometry array is built on every call.
        StrokeGeometry[] vo = computeVertices(null, verts, normals, radius, ms);

        for (int i = 0; i < vertCount; i++)
        {
            StrokeGeometry stg0 = vo[i];
            StrokeGeometry stg1 = vo[i < (vertCount - 1) ? (i + 1) : 0];

            float xi = stg0.endOuterX;
            float yi = stg0.endOuterY;
            float xo = stg0.startOuterX;
            float yo = stg0.startOuterY;

            float xi1 = stg0.innerStartX;
            float yi1 = stg0.innerStartY;

            // texture coordinates on the v = 0 and the v = 1 side
            float xo1 = al0;
            float yo1 = 0;

            float xi2 = al0;
            float yi2 = 1;

            float distanceBetween;

            // isReversed picks which outer point is measured to the next vertex and which texture
            // corner the join triangles use.
            if (stg0.isReversed)
            {
                distanceBetween = com.nornetor.jmes.math.vec.VecF2Util.length(stg0.endOuterX - stg1.endOuterX, stg0.endOuterY - stg1.endOuterY);

                sink.addTriangle( //
                        xi, yi, xo1, yo1, //
                        xo, yo, xi2, yi2, //
                        xi1, yi1, xi2, yi2 //
                );
                sink.addTriangle( //
                        stg0.endOuterX, stg0.endOuterY, xo1, yo1,//
                        stg0.innerEndX, stg0.innerEndY, xi2, yi2, //
                        stg0.startOuterX, stg0.startOuterY, xi2, yi2 //
                );
            } else
            {
                distanceBetween = com.nornetor.jmes.math.vec.VecF2Util.length(stg0.startOuterX - stg1.startOuterX, stg0.startOuterY - stg1.startOuterY);

                sink.addTriangle( //
                        xi, yi, xo1, yo1, //
                        xo, yo, xi2, yi2, //
                        xi1, yi1, xo1, yo1 //
                );
                sink.addTriangle( //
                        stg0.endOuterX, stg0.endOuterY, xo1, yo1,//
                        stg0.innerEndX, stg0.innerEndY, xo1, yo1, //
                        stg0.startOuterX, stg0.startOuterY, xi2, yi2 //
                );
            }

            // u advances by edge length over al, so al is the length covered by one texture
            // repeat; an edge of 50 with al 25 advances u by 2.
            al1 = al0 + distanceBetween / al;

            // al0 still advances for disabled segments, so the texture stays continuous past a
            // gap.
            if (stg0.isEnabled)
            {
                // These two triangles form a quad from this vertex's edge, at u al0, to the next
                // vertex's other edge, at u al1, spanning v from 0 to 1.
                sink.addTriangle( //
                        stg1.getOtherEdgeX(0), stg1.getOtherEdgeX(1), al1, 0,//
                        stg1.getOtherEdgeY(0), stg1.getOtherEdgeY(1), al1, 1,//
                        stg0.getEdgeX(0), stg0.getEdgeX(1), al0, 1//
                );

                sink.addTriangle( //
                        stg1.getOtherEdgeX(0), stg1.getOtherEdgeX(1), al1, 0,//
                        stg0.getEdgeX(0), stg0.getEdgeX(1), al0, 1,//
                        stg0.getEdgeY(0), stg0.getEdgeY(1), al0, 0//
                );
            }

            al0 = al1;
        }
    }

    static StrokeGeometry[] computeVertices(StrokeGeometry[] buffer, float[] verts, float[] normals, float radius, float ms)
    {
        int vertCount = verts.length / 2;
        // A supplied buffer is reused, must hold at least vertCount entries, and has any null
        // slots filled; otherwise a new array is made.
        StrokeGeometry[] vo = buffer == null ? new StrokeGeometry[vertCount] : buffer;

        for (int i = 0; i < vertCount; i++)
        {
            if (vo[i] == null)
            {
                vo[i] = new StrokeGeometry();
            }

            int j = i * 2;

            int im1;

            // Neighbours wrap around: with 4 vertices, vertex 0 takes its previous point from
            // float offset 6, and the last vertex takes its next from offset 0. An odd trailing
            // float in verts is ignored.
            if (i > 0)
            {
                im1 = (i - 1) * 2;
            } else
            {
                im1 = (vertCount - 1) * 2;
            }

            int ip1;

            if (i < (vertCount - 1))
            {
                ip1 = (i + 1) * 2;
            } else
            {
                ip1 = 0;
            }

            StrokeGeometry stg = vo[i];

            // normals is indexed like verts, and each segment gets the current and previous vertex
            // normals.
            stg.setSegment(verts[im1 + 0], verts[im1 + 1], verts[j + 0], verts[j + 1], verts[ip1 + 0], verts[ip1 + 1],
                    normals[j + 0], normals[j + 1], normals[im1 + 0], normals[im1 + 1], radius, ms);
        }

        return vo;
    }
}
