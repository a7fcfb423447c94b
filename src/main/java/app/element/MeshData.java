/*
 * Builds renderable meshes from generated or supplied vertex data and holds the resulting buffers:
 * positions, normals, colors, texture coordinates, index sets and appearance groups. The quad,
 * cylinder and sphere builders each fill plain float and short arrays, optionally reverse triangle
 * order when kind is 1, and hand the arrays to createIndexed. createIndexed works out the vertex
 * count from the coordinates and calls createFromBuffers, which wraps each array in a VertexArray
 * through the RenderContext, builds the index set and appearance group, and passes everything to
 * the constructor. Every builder writes the first three floats of a vertex at index times three,
 * and two texture floats at index times two.
 */
package app.element;

import ads.item.RasterImage;
import ads.util.ArrayOps;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Triangles;
import app.layout.ColorUtil;
import app.property.PropertyBag;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * This class stores data regarding a single mesh.
 */
public class MeshData {

    /**
     * Positions.
     */
    public VertexArray start;

    /**
     * Normal vectors.
     */
    public VertexArray middle;

    /**
     * Colors.
     */
    public VertexArray end;

    /**
     * Texture coordinates.
     */
    public VertexArray[] positions;

    /**
     * Index buffer.
     */
    public DrawPrimitiveController[] indexBuffers;

    /**
     * Appearances.
     */
    public AbstractGroup[] vertexBuffers;



    /**
     * Convenience form for a mesh with one index set and one appearance. A null texture-coordinate
     * array stays null instead of becoming a one-element array holding null.
     */
    public MeshData (VertexArray start, VertexArray middle, VertexArray end, VertexArray positions,
            DrawPrimitiveController indices, AbstractGroup appearance) {
        this(start, middle, end, positions == null ? null : new VertexArray[] { positions },
                new DrawPrimitiveController[] { indices }, new AbstractGroup[] { appearance });
    }

    /**
     * Stores the three per-vertex arrays as given. The texture, index and appearance arrays go
     * through ArrayOps.copyObjectsInto into fresh arrays. indices must not be null, because its
     * length is read without a check.
     */
    public MeshData (VertexArray start, VertexArray middle, VertexArray end,
            VertexArray[] teX, DrawPrimitiveController[] indices, AbstractGroup[] appearances) {
        this.start = start;
        this.middle = middle;
        this.end = end;
        if (teX != null) {
            this.positions = (VertexArray[]) ArrayOps.copyObjectsInto(teX, new VertexArray[teX.length]);
        }
        // The appearance array is sized from the index count, so each index set has a matching
        // appearance slot even if fewer appearances are passed.
        int tcount = indices.length;
        this.indexBuffers =
             (DrawPrimitiveController[]) ArrayOps.copyObjectsInto(indices, new DrawPrimitiveController[tcount]);
        this.vertexBuffers = (AbstractGroup[]) ArrayOps.copyObjectsInto(appearances, new AbstractGroup[tcount]);
    }



    /**
     * Builds one textured quad per face code. Each quad gets four vertices and two triangles. For
     * example, 2 faces give 8 vertices, 24 position floats, 16 texture floats and 12 indices.
     */
    public static MeshData createQuads(RenderContext owner, BoundingBox r,
                                       int[] faces, BoundingBox2[] boxes, int kind, boolean hasNormals, boolean hasUVs) {
        int facets = faces.length;  // Each element of faces defines one four-vertex quad
        int actualVertices = facets * 4;
        int vCount = actualVertices * 3;
        int iCount = facets * 2 * 3;
        float[] verts = new float[vCount];
        float[] normals = (hasNormals) ? new float[vCount] : null;
        float[] uPoints = (hasUVs) ? new float[actualVertices * 2] : null;
        short[] indices = new short[iCount]; // Used to generate the index buffer
        int vIndex = 0;
        int vNormalIndex = 0;
        int iIndex = 0;
        int faceIndex = 0;
        int uPtIndex = 0;
        for (int i=0; i < facets; i++) {
            // writeCorners returns the next free position index, and the loop carries that value
            // forward so faces are packed one after another.
            vIndex = r.writeCorners(faces[i], verts, vIndex); // Add new vertex data for face
            if (normals != null) { // Add normal vector; the same for each of the 4 vertices
                // One normal is written for each of the face's four corners, so every corner of a
                // flat quad carries the same face normal.
                for (int j=0; j<4; j++)
                	vNormalIndex = BoundingBox.writeFaceNormal(faces[i], normals, vNormalIndex); // Generate normal vector
            }
            if (uPoints != null) {
            	// The four texture points are written in the order (minX,minY), (maxX,minY),
            	// (minX,maxY), (maxX,maxY). boxes must hold an entry for each face whenever hasUVs
            	// is set.
            	BoundingBox2 bx = boxes[i];
                uPoints[uPtIndex++] = bx.minX;
                uPoints[uPtIndex++] = bx.minY;
                uPoints[uPtIndex++] = bx.maxX;
                uPoints[uPtIndex++] = bx.minY;
                uPoints[uPtIndex++] = bx.minX;
                uPoints[uPtIndex++] = bx.maxY;
                uPoints[uPtIndex++] = bx.maxX;
                uPoints[uPtIndex++] = bx.maxY;
            }
            // Vertex numbers increase by four per quad. They are stored as shorts, so past 32767
            // the cast wraps to negative values, which happens from quad 8192 onward.
            short a0 = (short)faceIndex++;
            short a1 = (short)faceIndex++;
            short a2 = (short)faceIndex++;
            short a3 = (short)faceIndex++;
            // Corners 0,1,3 form the first triangle and corners 2,0,3 the second. Both triangles
            // share the diagonal from corner 0 to corner 3.
            indices[iIndex++] = a0;
            indices[iIndex++] = a1;
            indices[iIndex++] = a3;
            indices[iIndex++] = a2;
            indices[iIndex++] = a0;
            indices[iIndex++] = a3;
        }
        if (kind == 1) {
            Triangles.flipWindingWithUvs(indices, normals);
        }
        // Passes 3 as the kind argument to createIndexed, whatever kind was given, and supplies no
        // texture.
        return createIndexed(owner, verts, normals, uPoints, 3, indices, null);
    }

    public static MeshData createCylinder(RenderContext owner, final float length, float outerRadius,
            int segments, int kind, boolean hasNormals) {
        return createCylinderEx(owner, length, outerRadius, segments, kind, hasNormals, false, 0);
    }

    /**
     * Vertices are laid out as the top rim, then the bottom rim, then the top center and the
     * bottom center. For example, 8 segments without UVs give rims 0-7 and 8-15 and centers 16 and
     * 17, which is 18 vertices. With UVs each rim gains one seam vertex, giving 20 vertices.
     */
    public static MeshData createCylinderEx(RenderContext owner, final float length, float outerRadius,
            int segments, int kind, boolean hasNormals, boolean hasUVs, float angleFraction) {
        int vOffset = 0;
        float[] normals;
        float[] uPoints = null;

        // With texture coordinates an extra rim vertex repeats the starting angle. The seam can
        // then carry u = 1 while the first vertex keeps u = 0.
        int uvr = segments + ((hasUVs) ? 1 : 0);
        int topRimStart = vOffset;
        vOffset += uvr;

        int botRimStart = vOffset;
        vOffset += uvr;
        int topCenterIndex = vOffset++;
        int btmCenterIndex = vOffset++;
        int vCount = vOffset * 3;
        int topCenterNum = topCenterIndex * 3;
        int btmCenterNum = btmCenterIndex * 3;
        int rimCount;
        float[] coords = new float[vCount];
        if (hasNormals) {
            normals = new float[vCount];
        } else {
            normals = null;
        }
        if (hasUVs) {
            uPoints = new float[vOffset * 2];
        }

        // angleFraction is a fraction of a full turn, so 0.25 rotates every rim vertex by a
        // quarter turn about the y axis.
        final float angle = 6.2831855f * (angleFraction);
        final float lengthDivTwo = length / 2f;
        final float y = lengthDivTwo;
        final float translateY = -y;

        // Center vertices of the two caps
        coords[topCenterNum + 1] = y;
        // The cylinder is centered on the origin, with the caps at plus and minus half the length.
        coords[btmCenterNum + 1] = translateY;
        if (normals != null) {
            normals[topCenterNum + 1] = 1;
            normals[btmCenterNum + 1] = -1;
        }
        int btmUvIndex;
        if (uPoints != null) {
            int ptNum = topCenterIndex * 2;
            uPoints[ptNum++] = (0.5f);
            uPoints[ptNum] = (0f);
            ptNum = btmCenterIndex * 2;
            uPoints[ptNum++] = (0.5f);
            uPoints[ptNum] = (1f);
            // Bottom-rim texture points start right after the top rim's, because the top rim
            // begins at vertex 0.
            btmUvIndex = botRimStart * 2;
        } else {
            btmUvIndex = 0;
        }

        int vIndex = 0;
        int topUvIndex = 0;
        rimCount = uvr;
        int topRimIndex = topRimStart * 3;  // Will be incremented for each vertex
        int btmRimIndex = botRimStart * 3;  // Will be incremented for each vertex
        for (int i=0; i < rimCount; i++) {
            // Angles step by a full turn divided by segments. With UVs, the extra last vertex
            // lands a full turn past the first, on the same position.
            float t = (i * 6.2831855f) / (segments);
            t += angle;
            float sinT = (float)Math.sin(t);
            float cosT = (float)Math.cos(t);
            // Using sin for x and cos for z puts the angle-zero vertex on the positive z axis.
            float x = outerRadius * sinT; // Lying along the cylinder shell
            float z = outerRadius * cosT;

            vIndex = topRimIndex;
            coords[vIndex + 0] = x;
            coords[vIndex + 1] = y;
            coords[vIndex + 2] = z;
            vIndex = btmRimIndex;
            coords[vIndex + 0] = x;
            coords[vIndex + 1] = translateY;
            coords[vIndex + 2] = z;

            if (normals != null) {  // ...point straight out from the axis
                vIndex = topRimIndex;
                normals[vIndex + 0] = sinT;
                normals[vIndex + 1] = 0;
                normals[vIndex + 2] = cosT;

                vIndex = btmRimIndex;
                normals[vIndex + 0] = sinT;
                normals[vIndex + 1] = 0;
                normals[vIndex + 2] = cosT;
            }

            if (uPoints != null) {
                // u runs from 0 to 1 around the rim. The rims take v values of 0.1 and 0.9, and
                // the cap centers take 0 and 1.
                float uRad = (float) i / segments;
                int ptNum = topUvIndex + 1;
                uPoints[topUvIndex] = uRad;
                uPoints[ptNum] = (0.1f);
                ptNum = btmUvIndex + 1;
                uPoints[btmUvIndex] = uRad;
                uPoints[ptNum] = (0.9f);
                topUvIndex += 2;
                btmUvIndex += 2;
            }
            topRimIndex += 3;
            btmRimIndex += 3;
        }

        // Each segment produces four triangles (two side, one top cap, one bottom cap), so the
        // index count is segments times 12.
        int iCount = segments * 2 + segments * 2;
        iCount *= 3;
        short[] indices = new short[iCount]; // Used to generate the index buffer
        short faceIndex = 0;
        int iIndex = 0;
        for (faceIndex=0; faceIndex<segments; faceIndex++) { // Generate rectangle faces to sweep around cylinder
            // Without UVs, rimCount equals segments and the last segment wraps to vertex 0. With
            // UVs it connects to the seam vertex instead. For example, with 8 segments, segment 7
            // joins 0 without UVs and joins 8 with them.
            short nextIndex = (short)((faceIndex + 1) % rimCount);  // Wrap around to beginning of vertices array

            // This square side of the cylinder is divided into two triangles
            indices[iIndex++] = (short)(topRimStart + nextIndex);
            indices[iIndex++] = (short)(topRimStart + faceIndex);
            indices[iIndex++] = (short)(botRimStart + faceIndex);

            indices[iIndex++] = (short)(topRimStart + nextIndex);
            indices[iIndex++] = (short)(botRimStart + faceIndex);
            indices[iIndex++] = (short)(botRimStart + nextIndex);

            // Generate the top and bottom circles
            indices[iIndex++] = (short)(topRimStart + nextIndex);
            indices[iIndex++] = (short)topCenterIndex;
            indices[iIndex++] = (short)(topRimStart + faceIndex);

            indices[iIndex++] = (short)(botRimStart + faceIndex);
            indices[iIndex++] = (short)btmCenterIndex;
            indices[iIndex++] = (short)(botRimStart + nextIndex);
        }

        // When kind is 1, the finished index and normal arrays are passed to
        // Triangles.flipWindingWithUvs before the mesh is built.
        if (kind == 1) {
            Triangles.flipWindingWithUvs(indices, normals);
        }
        return createIndexed(owner, coords, normals, uPoints, 3, indices, null);
    }

    /**
     * Wraps each supplied array in a VertexArray. Normals, colors and texture points are optional,
     * while positions are always required. The texture points take two components per vertex.
     */
    public static MeshData createFromBuffers(
            RenderContext owner,
            Object coords, Object normals, Object iColors, int colorEncoding, Object uPoints, int vertexCount, int kind,
            short[] indices, RasterImage texture) {
        VertexArray sArray = owner.createVertexArrayFromData(1, coords, 3, vertexCount, null);
        VertexArray mArray = (normals == null) ? null :
            owner.createVertexArrayFromData(2, normals, 3, vertexCount, null);
        VertexArray eArray = (uPoints == null) ? null :
            owner.createVertexArrayFromData(5, uPoints, 2, vertexCount, null);
        VertexArray cArray = null;
        if (iColors != null) {
            AbstractRenderer g3d = owner.getContext3();
            PropertyBag appearance = g3d.getState();
            // The target color format is read from the renderer state before the colors are
            // converted.
            int colorEn = appearance.getInt("vertexColorFormat");
            // The color data is converted using the caller's encoding first. Only after that does
            // colorEncoding get reused to hold the channel count of the target format, so the two
            // steps cannot be swapped.
            iColors = g3d.convertColor(iColors, colorEncoding);
            colorEncoding = ColorUtil.channelCount(colorEn);
            cArray = owner.createVertexArrayFromData(3, iColors, colorEncoding, vertexCount, null);
        }
        short[] lengths = null;
        // For kind 4 a single length entry is built. It is the index count capped at 65535, or the
        // vertex count when there are no indices.
        if (kind == 4) {
            if (indices != null) {
                int n = indices.length;
                lengths = new short[] { (short) ((n > 65535) ? 65535 : n) };
            } else
                lengths = new short[] { (short)vertexCount };
        }
        DrawPrimitiveController ixArray = owner.createIndexSet(kind, indices, lengths);
        Object owner2 = owner.newObject(412);
        AbstractGroup g = (AbstractGroup) owner2;
        // The sprite built from the texture becomes child 0 of the appearance group.
        if (texture != null) {
            Tex2DSprite sprite = owner.createTexturedSprite(texture);
            g.putChild(0, sprite);
        }
        // Colors go into the third slot and texture points into the fourth, matching the field
        // order of the constructor.
        MeshData node = new MeshData(sArray, mArray, cArray, eArray, ixArray, g);
        return node;
    }

    /**
     * The vertex count is the length of coords, as reported by ArrayOps.lengthOf, divided by
     * three, which assumes tightly packed xyz positions. No colors are passed.
     */
    public static MeshData createIndexed(RenderContext owner, Object coords, Object normals,
                                         Object iUVK, int kind, short[] indices, RasterImage texture) {
    	return createFromBuffers(owner, coords, normals, null, -1, iUVK, ArrayOps.lengthOf(coords) / 3, kind, indices, texture);
    }

    /**
     * Vertices are stored as stacks - 1 rings of pTableCount points each, ordered from top to
     * bottom, then the top pole and the bottom pole. The code expects stacks to be at least 2 so
     * that at least one ring exists.
     */
    public static MeshData createSphere(RenderContext owner, float radius, int detail, int stacks, int kind,
                                        boolean withNormals, boolean withUPoints, float rotationOffset) {
        float[] normals;
        float[] coords;
        float[] uPoints;
        int pTableCount = detail + ((withUPoints) ? 1 : 0);  // Vertices on each ring
        int iRingCount = stacks - 1;  // Rings between the poles
        // For example, detail 8 and stacks 4 without UVs give 3 rings of 8 vertices. That puts the
        // top pole at 24 and the bottom pole at 25, for 26 vertices in all.
        int topVertexIndex = pTableCount * iRingCount;
        int sceneCount = iRingCount - 1;  // Bands between adjacent rings
        // lastAzimRing is where the bottom ring starts, which the bottom cap triangles attach to.
        // In the example above it is 2 * 8 = 16.
        int lastAzimRing = sceneCount * pTableCount;  // First vertex of the last ring
        int btmVertexIndex = topVertexIndex + 1;
        int vertexCount = btmVertexIndex + 1;
        int topCenterNum = topVertexIndex * 3;
        int btmCenterNum = btmVertexIndex * 3;
        int vCount = vertexCount * 3;

        coords = new float[vCount];
        if (withNormals) {
            normals = new float[vCount];
        } else {
            normals = null;
        }
        if (withUPoints) {
            uPoints = new float[vertexCount * 2];
        } else {
            uPoints = null;
        }

        float angle = 6.2831855f * rotationOffset;

        // Now add the vertices at the top and bottom poles
        coords[topCenterNum + 1] = radius;
        coords[btmCenterNum + 1] = -radius;
        if (normals != null) {
            normals[topCenterNum + 1] = 1;
            normals[btmCenterNum + 1] = -1;
        }
        if (uPoints != null) {
            // Define uv points for north and south poles of the globe
            int ptNum = topVertexIndex * 2;
            uPoints[ptNum + 0] = 0.5f;
            uPoints[ptNum + 1] = 0.0f;
            ptNum = btmVertexIndex * 2;
            uPoints[ptNum + 0] = 0.5f;
            uPoints[ptNum + 1] = 1.0f;
        }

        int vIndex = 0;
        int uvIndex = 0;
        // Add the circular rings that make up the ball, moving from the top down
        for (int i = 0; i < iRingCount; i++) {
            float sliceFraction = (float) (i + 1) / (iRingCount + 1); // For UV vertices
            // Latitude runs from pi/2 at the top pole down toward -pi/2. With 3 rings the ring
            // latitudes are pi/4, 0 and -pi/4.
            float p = 1.5707964f - 3.1415927f * sliceFraction; // Latitude
            float sinP = (float) Math.sin(p);
            float cosP = (float) Math.cos(p);

            for (int j = 0; j < pTableCount; j++) {
                float t = (j * 6.2831855f) / detail;
                t += angle;  // Rotate the globe's face

                float x = (float) Math.sin(t) * cosP;
                float z = (float) Math.cos(t) * cosP;
                // The vector (sin t cos p, sin p, cos t cos p) already has unit length in exact
                // arithmetic, so this scale only removes float rounding before it is used as both
                // normal and direction.
                float scale = 1.0f / VecF3D.length(x, sinP, z);
                float nx = x * scale;
                float ny = sinP * scale;
                float nz = z * scale;
                coords[vIndex + 0] = nx * radius;
                coords[vIndex + 1] = ny * radius;
                coords[vIndex + 2] = nz * radius;

                if (normals != null) {
                    normals[vIndex + 0] = nx;
                    normals[vIndex + 1] = ny;
                    normals[vIndex + 2] = nz;
                }
                if (uPoints != null) {
                    // Define uv texture points for this point on the circle
                    uPoints[uvIndex + 0] = (float) j / detail;
                    uPoints[uvIndex + 1] = sliceFraction;
                    uvIndex += 2;
                }

                vIndex += 3;
            }
        }

        // Each column gives two triangles per band between rings plus one top and one bottom cap
        // triangle. That totals 2 * iRingCount triangles per column, which fills this array
        // exactly: 8 * 3 * 6 = 144 indices in the example.
        short[] indices = new short[iRingCount * detail * 2 * 3]; // Used to generate the index buffer

        int iIndex = 0;
        for (int faceIndex = 0; faceIndex < detail; faceIndex++) { // Generate rectangle faces around the globe
            // As in the cylinder, the last column wraps to vertex 0 of the ring without UVs and
            // joins the seam vertex with them.
            short nextFace = (short)((faceIndex + 1) % pTableCount);  // Wrap around to beginning of the ring

            short prevRingFirstV = 0;
            short currRingFirstV = (short)pTableCount;

            for (int i=0; i < sceneCount; i++) {

                // This quad between two rings is divided into two triangles
                indices[iIndex++] = (short)(prevRingFirstV + nextFace);
                indices[iIndex++] = (short)(prevRingFirstV + faceIndex);
                indices[iIndex++] = (short)(currRingFirstV + faceIndex);

                indices[iIndex++] = (short)(currRingFirstV + nextFace);
                indices[iIndex++] = (short)(prevRingFirstV + nextFace);
                indices[iIndex++] = (short)(currRingFirstV + faceIndex);

                prevRingFirstV += (short)pTableCount;
                currRingFirstV += (short)pTableCount;
            }

            // Generate the top and bottom cone faces of the globe
            indices[iIndex++] = nextFace;
            indices[iIndex++] = (short) topVertexIndex;
            indices[iIndex++] = (short) faceIndex;

            indices[iIndex++] = (short)(lastAzimRing + faceIndex);
            indices[iIndex++] = (short) btmVertexIndex;
            indices[iIndex++] = (short)(lastAzimRing + nextFace);
        }
        if (kind == 1) {
            Triangles.flipWindingWithUvs(indices, normals);
        }
        return createIndexed(owner, coords, normals, uPoints, 3, indices, null);
    }

    public static MeshData createHalfSphere(RenderContext owner, float radius, int detail, int kind,
            boolean useNormals, boolean useUVs, float rotationOffset) {
        // Passes detail / 2 as the stack count, so the geometry still runs from pole to pole, with
        // half as many stacks as ring vertices. For example, detail 16 gives 8 stacks and 7 rings.
        return createSphere(owner, radius, detail, detail / 2, kind, useNormals, useUVs, rotationOffset);
    }


}
