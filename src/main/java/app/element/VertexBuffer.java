/*
 * CPU-side vertex store for a drawable element. Positions (2 or 3 floats), an optional color slot
 * and up to two texture-coordinate pairs are interleaved in vertexData, vertexSize floats per
 * vertex, while per-vertex color bytes live in indexData. Geometry is appended in triples:
 * putTriangleVertices advances vertexCursor for positions and putQuadVertices advances texCursor
 * for texture pairs. render flushes dirty data into the content buffer through flushData, sets the
 * renderer transform and issues drawVertices with the count in the shared scratchIndices. setMode
 * sizes storage for units of six vertices, and markDirty adds the color channel and rebuilds.
 */
package app.element;

import ads.item.RasterImage;
import ads.item.Textured;
import ads.util.ArrayOps;
import app.geom3d.BoundingBox;
import app.geom3d.PointArrays;
import app.geom3d.Ray3D;
import app.geom3d.Triangles;
import app.layout.ColorUtil;
import app.transform.DefaultStyle;
import app.transform.Transform;

public class VertexBuffer extends ElementNode implements Textured {
    /**
     * Shared by all instances and set once by the first constructor that runs, from the context's
     * vertexColorFormat.
     */
    private static int vertexColorFormat;
    private static int vertexColorSize;
    private static byte[] colorScratch;
    protected static final int[][] QUAD_ORDERS;
    protected static short[] scratchIndices;
    private static float[] scratchFloats;
    /**
     * Capacity in units of six vertices, as last given to setMode. It starts at -1 so the first
     * setMode, even with 0, takes the rebuild path.
     */
    protected int vertexFormat;
    /**
     * Position components per vertex: 3 when flag 0x40 was given, otherwise 2.
     */
    protected final short stride;
    protected float[] vertexData;
    /**
     * Float index of the next position write, always a whole number of vertices.
     */
    protected int vertexCursor;
    protected short vertexSize;
    /**
     * Float offset of the first texture pair within a vertex, taken from the texture array's
     * header size. clearBuffers rewinds texCursor to it.
     */
    protected short colorSize;
    protected int texCursor;
    protected byte[] indexData;
    /**
     * Byte offset of the next color write in indexData.
     */
    private int indexCursor;
    protected RasterImage texture;

    public VertexBuffer(final VertexBuffer vertexBuffer) {
        super(vertexBuffer);
        this.vertexFormat = -1;
        // Fields are copied from the source. The texture reference is shared with the source
        // buffer.
        this.stride = vertexBuffer.stride;
        this.vertexFormat = vertexBuffer.vertexFormat;
        this.vertexData = ArrayOps.copyFloats(vertexBuffer.vertexData, this.vertexData);
        this.vertexCursor = vertexBuffer.vertexCursor;
        this.vertexSize = vertexBuffer.vertexSize;
        this.colorSize = vertexBuffer.colorSize;
        this.texCursor = vertexBuffer.texCursor;
        this.indexData = ArrayOps.copyBytes(vertexBuffer.indexData, this.indexData);
        this.indexCursor = vertexBuffer.indexCursor;
        this.texture = vertexBuffer.texture;
    }

    public VertexBuffer(final RenderContext renderContext, final int n) {
        // Kind 4 when flag 0x100 is set, otherwise 3. The kind picks the draw and color-repeat
        // behaviour later.
        super(renderContext, ((n & 0x100) != 0x0) ? 4 : 3);
        this.vertexFormat = -1;
        if (VertexBuffer.colorScratch == null) {
            VertexBuffer.vertexColorFormat = renderContext.getContext3().getState().getInt("vertexColorFormat");
            VertexBuffer.colorScratch = new byte[VertexBuffer.vertexColorSize = ColorUtil.channelCount(VertexBuffer.vertexColorFormat)];
        }
        // Flags must be set before updateStride, which reads bits 8, 16 and 32 to size each
        // vertex. For example, flags 0x40|0x10 give 3 + 2 = 5 floats.
        this.addFlags(0x1 | n);
        if ((n & 0x40) == 0x0) {
            this.stride = 2;
        }
        else {
            this.stride = 3;
        }
        this.updateStride();
    }

    /**
     * Sums the capacities, builds one shared buffer through the first element, and points every
     * element at it with flags 0x201. Elements are chained in array order, and only the last is
     * left active with no successor. An empty array fails at array[0].
     */
    public static void linkBuffers(final VertexBuffer[] array) {
        final int length = array.length;
        int n = 0;
        for (int i = 0; i < length; ++i) {
            n += array[i].getVertexCount();
        }
        final VertexBuffer2 vertexBuffer2 = array[0].createBuffer(n);
        for (int j = 0; j < length; ++j) {
            final ElementNode elementNode = array[j];
            elementNode.setContent(vertexBuffer2);
            elementNode.flags |= 0x201;
            VertexBuffer next;
            if (j < length - 1) {
                elementNode.setActive(false);
                next = array[j + 1];
            }
            else {
                elementNode.setActive(true);
                next = null;
            }
            elementNode.setNext(next);
        }
        vertexBuffer2.setFirstLink(array[0]);
    }

    /**
     * Builds a buffer holding n vertices with the arrays this element's flags require, and
     * switches it to interleaved direct storage if it is not already direct.
     */
    private VertexBuffer2 createScratchBuffer(final int n) {
        final VertexBuffer2 vertexBuffer2 = this.owner.createIndexArray(64);
        this.fillBufferInfo(vertexBuffer2, n);
        if (!vertexBuffer2.isDirect()) {
            vertexBuffer2.setInterleavedDirect();
        }
        return vertexBuffer2;
    }

    public static final int totalVertexCount(final VertexBuffer[] array) {
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            n += array[i].getVertexCount();
        }
        return n;
    }

    public final int getVertexCount() {
        return this.vertexFormat;
    }

    protected final int getVertexTotal() {
        return this.vertexCursor / this.vertexSize;
    }

    /**
     * Copies the first n vertices into the shared scratch array, which is doubled when too small,
     * and transforms only the copy. With vertexSize 5 and n=300, 1500 floats exceed 1024, so a
     * 3000-float array is made. The result is overwritten by the next call on any instance.
     */
    protected float[] transformVertices(final float[] array, final int n, final Transform transform) {
        final int n2 = this.vertexSize * n;
        if (VertexBuffer.scratchFloats.length < n2) {
            VertexBuffer.scratchFloats = new float[n2 * 2];
        }
        System.arraycopy(array, 0, VertexBuffer.scratchFloats, 0, n2);
        if (this.stride == 2) {
            transform.transformStrided(VertexBuffer.scratchFloats, 0, n, 1, this.vertexSize);
        }
        else {
            transform.transformFloats(VertexBuffer.scratchFloats, 0, n, 1, this.vertexSize);
        }
        return VertexBuffer.scratchFloats;
    }

    protected void allocateBuffers(final int n) {
        // Six vertices per unit. A size of zero drops the array.
        final int n2 = this.vertexSize * 6 * n;
        if (n2 == 0) {
            this.vertexData = null;
        }
        else if (this.vertexData == null || this.vertexData.length != n2) {
            this.vertexData = new float[n2];
            this.vertexCursor = 0;
            if (this.hasFlag(16)) {
                this.texCursor = (this.colorSize = (short)(this.content.findArrayByType(5).getHeaderSize() / 4));
            }
        }
        // Color bytes also get six vertices per unit, vertexColorSize bytes each.
        if (this.hasFlag(8)) {
            final int n3 = VertexBuffer.vertexColorSize * 6 * n;
            if (this.indexData == null || this.indexData.length != n3) {
                this.indexData = new byte[n3];
                this.indexCursor = 0;
            }
        }
    }

    protected void fillBufferInfo(final VertexBuffer2 vertexBuffer2, final int n) {
        final String name = this.getName();
        // Arrays are added in the same order as the interleaving computed by updateStride:
        // positions, color, texture set 0, texture set 1.
        vertexBuffer2.addArray(1, this.owner.createVertexArray(1, 4, this.stride, n, name));
        if (this.hasFlag(8)) {
            vertexBuffer2.addArray(3, this.owner.createVertexArray(3, 128, VertexBuffer.vertexColorSize, n, name));
        }
        if (this.hasFlag(16)) {
            vertexBuffer2.insertArray(5, 0, this.owner.createVertexArray(5, 4, 2, n, name));
        }
        if (this.hasFlag(32)) {
            vertexBuffer2.insertArray(5, 1, this.owner.createVertexArray(5, 4, 2, n, name));
        }
    }

    /**
     * Each vertex supplies x, y, u, v in turn. Positions go through putTriangleVertices and the
     * pairs go to texture set 0, which advances texCursor.
     */
    @Override
    public final void putTriangleAndQuad(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7, final float n8, final float n9, final float n10, final float n11, final float n12) {
        this.putTriangleVertices(n, n2, n5, n6, n9, n10);
        this.putQuadVertices(0, true, n3, n4, n7, n8, n11, n12);
    }

    public float computeBounds(final Ray3D ray3D) {
        final int vertexTotal = this.getVertexTotal();
        int n = 1;
        short[] scratchIndices = null;
        // Kind 4 passes scratchIndices, which still holds the last draw count, with one mesh.
        // Otherwise the vertices are read as plain triangles, for example 9 vertices as 3.
        if (this.kind == 4) {
            scratchIndices = VertexBuffer.scratchIndices;
        }
        else {
            n = vertexTotal / 3;
        }
        return Triangles.rayMeshIntersect(null, scratchIndices, this.vertexData, n, 4, this.stride, this.vertexSize, null, ray3D, null, null);
    }

    /**
     * Rewinds all three cursors and marks positions (0x201) and colors (0x400) dirty, so the next
     * flush uploads everything.
     */
    public void clearBuffers() {
        this.vertexCursor = 0;
        this.texCursor = this.colorSize;
        this.indexCursor = 0;
        this.flags |= 0x201;
        this.flags |= 0x400;
    }

    public final void transformBuffer(final BoundingBox boundingBox) {
        final int vertexTotal = this.getVertexTotal();
        if (vertexTotal > 0) {
            PointArrays.transformPointsToBounds(this.vertexData, this.vertexData, 0, vertexTotal, this.stride, this.vertexSize, boundingBox);
            this.addFlags(1);
        }
    }

    /**
     * Packs color n into the shared scratch bytes, then repeats it n2 times.
     */
    public final void uploadIndices(final int n, final int n2) {
        ColorUtil.writeBytes(n, VertexBuffer.vertexColorFormat, VertexBuffer.colorScratch, 0);
        this.setIndexData(VertexBuffer.colorScratch, n2);
    }

    public void setIndexData(final byte[] array, final int i) {
        ArrayOps.repeatBytes(this.indexData, array, 0, i);
        // The cursor lands after i colors, so flushData uploads exactly that many.
        this.indexCursor = i * VertexBuffer.vertexColorSize;
        this.flags |= 0x400;
    }

    public final void uploadIndices(final int n) {
        // Six vertices per unit, so every vertex slot of the current capacity gets the color.
        this.uploadIndices(n, this.vertexFormat * 6);
    }

    public void setTexture(final RasterImage texture) {
        this.texture = texture;
        final AbstractGroup group = this.getStoreItem();
        // Child 0 of the store item holds the textured sprite. Filters are chosen only when it is
        // first created; later calls only swap the texture if it differs.
        final Tex2DSprite tex2DSprite = group.getChildAt(0);
        if (tex2DSprite == null) {
            final Tex2DSprite tex2DSprite2 = this.owner.createTexturedSprite(texture);
            group.putChild(0, tex2DSprite2);
            if (this.isMipmapCapable(texture)) {
                tex2DSprite2.useMipmapFilters();
            }
            else {
                tex2DSprite2.useLinearFilters();
            }
        }
        else if (tex2DSprite.getTexture() != texture) {
            tex2DSprite.setTexture(texture);
        }
    }

    public final void setMode(final int vertexFormat) {
        if (vertexFormat != this.vertexFormat) {
            this.vertexFormat = vertexFormat;
            // Content is replaced before allocateBuffers, which reads the new content's texture
            // array. Mode 0 leaves no content.
            this.setContent((vertexFormat == 0) ? null : this.createBuffer(vertexFormat));
            this.allocateBuffers(vertexFormat);
        }
        else {
            // Same capacity: keep the storage and just rewind and mark everything dirty.
            this.clearBuffers();
        }
    }

    public final void applyTransform(final Transform transform, final int n, final int n2) {
        // n is a float offset into vertexData and n2 a vertex count.
        transform.transformStrided(this.vertexData, n, n2, 1, this.vertexSize);
        this.addFlags(1);
    }

    /**
     * Adds n and n2 to the two floats at offsets stride and stride+1 of every written vertex. With
     * stride 2 and vertexSize 6, that is indices 2, 3, then 8, 9, and so on.
     */
    public final void translateVertices(final float n, final float n2) {
        final int n3 = this.vertexCursor / this.vertexSize;
        if (n3 > 0) {
            final float[] vertexData = this.vertexData;
            final short vertexSize = this.vertexSize;
            // Offsets start right after the position components of each vertex
            int i = this.stride;
            final int n4 = n3 * vertexSize + i;
            while (i < n4) {
                final float[] array = vertexData;
                final int n5 = i;
                array[n5] += n;
                final float[] array2 = vertexData;
                final int n6 = i + 1;
                array2[n6] += n2;
                i += vertexSize;
            }
            this.addFlags(512);
        }
    }

    /**
     * Each color adds one float slot and each texture set two. Stride 2 with bits 8, 16 and 32
     * gives 2+1+2+2 = 7. The 1024 and 512 flags mark colors and vertex data as needing upload.
     */
    protected void updateStride() {
        int n = this.stride;
        if (this.hasFlag(8)) {
            ++n;
            this.addFlags(1024);
        }
        if (this.hasFlag(16)) {
            n += 2;
            this.addFlags(512);
        }
        if (this.hasFlag(32)) {
            n += 2;
            this.addFlags(512);
        }
        this.vertexSize = (short)n;
    }

    /**
     * n is the destination vertex offset and n2 the vertex count. A non-identity transform uploads
     * a transformed scratch copy and leaves vertexData untouched.
     */
    protected void flushData(final int n, final int n2, final Transform transform) {
        if ((this.flags & 0x201) != 0x0) {
            this.content.setDataDirect(n, (transform != null && !transform.isIdentity()) ? this.transformVertices(this.vertexData, n2, transform) : this.vertexData, 0, n2);
            // Clears bits 0x1 and 0x200 together once positions are uploaded.
            this.flags &= 0xFFFFFDFE;
        }
        if ((this.flags & 0x400) != 0x0) {
            final int n3 = this.indexCursor / VertexBuffer.vertexColorSize;
            // The color dirty bit is cleared only when colors were written, so an empty color
            // array stays pending.
            if (n3 > 0) {
                this.content.findArray(3, 0).setBytes(n, this.indexData, 0, n3);
                this.flags &= 0xFFFFFBFF;
            }
        }
    }

    @Override
    public final void putTriangleAndTwoQuads(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7, final float n8, final float n9, final float n10, final float n11, final float n12, final float n13, final float n14, final float n15, final float n16, final float n17, final float n18) {
        // Each vertex supplies x, y, u0, v0, u1, v1. Set 1 is written first without advancing
        // texCursor, because both sets are offset from the same cursor. Set 0 then advances it.
        this.putTriangleVertices(n, n2, n7, n8, n13, n14);
        this.putQuadVertices(1, false, n5, n6, n11, n12, n17, n18);
        this.putQuadVertices(0, true, n3, n4, n9, n10, n15, n16);
    }

    public void appendIndices(final byte[] array, final int n) {
        final byte[] indexData = this.indexData;
        // The same colour is written once per emitted vertex
        if (this.kind == 4 && this.indexCursor > 0) {
            System.arraycopy(array, n, indexData, this.indexCursor, VertexBuffer.vertexColorSize);
            this.indexCursor += VertexBuffer.vertexColorSize;
            System.arraycopy(array, n, indexData, this.indexCursor, VertexBuffer.vertexColorSize);
            this.indexCursor += VertexBuffer.vertexColorSize;
        }
        System.arraycopy(array, n, indexData, this.indexCursor, VertexBuffer.vertexColorSize);
        this.indexCursor += VertexBuffer.vertexColorSize;
        System.arraycopy(array, n, indexData, this.indexCursor, VertexBuffer.vertexColorSize);
        this.indexCursor += VertexBuffer.vertexColorSize;
        System.arraycopy(array, n, indexData, this.indexCursor, VertexBuffer.vertexColorSize);
        this.indexCursor += VertexBuffer.vertexColorSize;
        if (this.kind == 3) {
            System.arraycopy(array, n, indexData, this.indexCursor, VertexBuffer.vertexColorSize);
            this.indexCursor += VertexBuffer.vertexColorSize;
            System.arraycopy(array, n, indexData, this.indexCursor, VertexBuffer.vertexColorSize);
            this.indexCursor += VertexBuffer.vertexColorSize;
        }
        System.arraycopy(array, n, indexData, this.indexCursor, VertexBuffer.vertexColorSize);
        this.indexCursor += VertexBuffer.vertexColorSize;
    }

    /**
     * Writes only x and y at the start of three consecutive vertices, leaving the other slots
     * alone, and moves the cursor three vertices on. There is no bounds check; capacity comes from
     * allocateBuffers.
     */
    public final void putTriangleVertices(final float n, final float n2, final float n3, final float n4, final float n5, final float n6) {
        final float[] vertexData = this.vertexData;
        final short vertexSize = this.vertexSize;
        final int vertexCursor = this.vertexCursor;
        vertexData[vertexCursor] = n;
        vertexData[vertexCursor + 1] = n2;
        final int second = vertexCursor + vertexSize;
        vertexData[second] = n3;
        vertexData[second + 1] = n4;
        final int third = second + vertexSize;
        vertexData[third] = n5;
        vertexData[third + 1] = n6;
        this.vertexCursor = third + vertexSize;
    }

    /**
     * n selects texture set 0 or 1 (offset n*2 from texCursor). Only when b is true does the
     * cursor move past the three vertices.
     */
    public final void putQuadVertices(final int n, final boolean b, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7) {
        final float[] vertexData = this.vertexData;
        final short vertexSize = this.vertexSize;
        final int first = this.texCursor + n * 2;
        vertexData[first] = n2;
        vertexData[first + 1] = n3;
        final int second = first + vertexSize;
        vertexData[second] = n4;
        vertexData[second + 1] = n5;
        final int third = second + vertexSize;
        vertexData[third] = n6;
        vertexData[third + 1] = n7;
        if (b) {
            this.texCursor = third + vertexSize;
        }
    }

    public final void appendBuffer(final VertexBuffer vertexBuffer, final Transform transform) {
        // Copies the source's used floats after this buffer's data, so both buffers need the same
        // vertex layout. The transform touches only the appended vertices.
        System.arraycopy(vertexBuffer.vertexData, 0, this.vertexData, this.vertexCursor, vertexBuffer.vertexCursor);
        if (transform != null) {
            this.applyTransform(transform, this.vertexCursor, vertexBuffer.getVertexTotal());
        }
        this.vertexCursor += vertexBuffer.vertexCursor;
    }

    protected VertexBuffer2 createBuffer(final int n) {
        // Units of six vertices, so n units give room for 6n vertices.
        return this.createScratchBuffer(n * 6);
    }

    public void render(final Renderer3D renderer3D, Transform style, final int n) {
        // Without a shared buffer (bit 256), data is flushed at offset 0 untransformed and the
        // renderer applies style. With a shared buffer, vertices are flushed pre-transformed at
        // the offset sizeIfFits returns, or the content's existing count is used when nothing
        // fits.
        int vertexCount = this.vertexCursor / this.vertexSize;
        if (this.content != null && this.content.containsAny(256)) {
            if (vertexCount == 0 || (vertexCount = this.content.sizeIfFits(vertexCount)) == -1) {
                vertexCount = this.content.getVertexCount();
            }
            else {
                // Arguments evaluate left to right, so the offset is the sizeIfFits result and the
                // count is recomputed from the cursor.
                this.flushData(vertexCount, vertexCount = this.vertexCursor / this.vertexSize, style);
                this.flags |= 0x1;
                vertexCount = this.content.addVertexCount(vertexCount);
            }
            // Without flag 4 nothing is drawn. When drawing, the transform is identity because
            // style was already baked into the uploaded vertices.
            if ((this.flags & 0x4) == 0x0) {
                vertexCount = 0;
            }
            else {
                style = DefaultStyle.IDENTITY;
                renderer3D.setTransform(style);
            }
        }
        else {
            if (vertexCount > 0) {
                this.flushData(0, vertexCount, null);
            }
            renderer3D.setTransform(style);
        }
        if (vertexCount > 0) {
            // Child sprites, such as the texture, are rendered before the pipeline is set and the
            // draw is issued.
            this.getStoreItem().renderChildren(renderer3D, n);
            renderer3D.setPipeline(this.content);
            VertexBuffer.scratchIndices[0] = (short)vertexCount;
            renderer3D.drawVertices(this.kind, null, VertexBuffer.scratchIndices);
        }
    }

    @Override
    public Object copy() {
        return new VertexBuffer(this);
    }

    public void markDirty() {
        // Runs only once: it adds the color channel, widens the stride, rebuilds content and
        // storage when capacity is positive, then marks everything dirty.
        if (!this.hasFlag(8)) {
            this.addFlags(8);
            this.updateStride();
            if (this.vertexFormat > 0) {
                this.setContent(this.createBuffer(this.vertexFormat));
                this.allocateBuffers(this.vertexFormat);
            }
            this.clearBuffers();
        }
    }

    public final void mirrorY(final float n) {
        final int vertexTotal = this.getVertexTotal();
        if (vertexTotal > 0) {
            final float[] vertexData = this.vertexData;
            final short vertexSize = this.vertexSize;
            // Starts at index 1, the y component, and reflects it about n: y becomes 2n - y. With
            // n=10, y=3 becomes 17.
            for (int i = 1, n2 = vertexTotal * vertexSize + i; i < n2; i += vertexSize) {
                vertexData[i] = -vertexData[i] + n + n;
            }
            this.addFlags(1);
        }
    }

    public final RasterImage getTexture() {
        return this.texture;
    }

    static {
        QUAD_ORDERS = new int[][] { { 0, 2, 3, 1 }, { 1, 0, 2, 3 }, { 3, 1, 0, 2 }, { 2, 3, 1, 0 }, { 2, 0, 1, 3 }, { 0, 1, 3, 2 }, { 1, 3, 2, 0 }, { 3, 2, 0, 1 } };
        // Holds the draw count handed to drawVertices.
        VertexBuffer.scratchIndices = new short[1];
        // Shared by all instances; transformVertices grows it on demand.
        VertexBuffer.scratchFloats = new float[1024];
    }
}
