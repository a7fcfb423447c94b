/*
 * Keeps line vertices in a float array with two or three components each, which putVertices fills
 * in pairs at writeIndex. markDirty rewinds writeIndex and sets flag bit 1. draw uploads the
 * written vertices only while that bit is set and then draws through the content pipeline. setMode
 * rebuilds the content and resizes the array through updateStride, and every call ends by
 * rewinding writeIndex.
 */
package app.element;

import ads.util.ArrayOps;
import app.geom3d.BoundingBox;
import app.geom3d.Ray3D;
import app.geom3d.Segment;
import app.transform.Transform;

/**
 * Base element for line objects. Holds a vertex buffer with two or
 * three components per vertex.
 */
public class VertexBuffer3 extends ElementNode {
    private short mode = -1;
    private int componentCount;
    protected float[] vertices;
    protected int writeIndex;
    protected short stride;

    public VertexBuffer3(RenderContext owner, int kind) {
        super(owner, 1);
        // Bit 0x40 of kind selects three components per vertex; otherwise each vertex has x and y
        // only.
        this.componentCount = (kind & 0x40) == 0 ? 2 : 3;
    }

    public VertexBuffer3 (VertexBuffer3 other) {
        super(other);
        this.mode = other.mode;
        this.componentCount = other.componentCount;
        this.vertices = ArrayOps.copyFloats(other.vertices, this.vertices);
        // The vertex floats and the write position are copied, so the copy reports the same
        // vertices as the original.
        this.writeIndex = other.writeIndex;
        this.stride = other.stride;
    }

    public void markDirty() {
        this.writeIndex = 0;
        // Bit 1 marks vertex data that still has to be uploaded
        this.flags |= 1;
    }

    /**
     * The content is rebuilt only when the mode changes. markDirty still runs on every call, so
     * even an unchanged mode discards the vertices written so far.
     */
    public final void setMode(int value) {
        if (value != this.mode) {
            this.mode = (short)value;
            if (value == 0) {
               this.setContent(null);
            } else {
                this.setContent(owner.createIndexArray(64));
                setupBuffer(value);
                if (!this.content.isDirect()) {
                    this.content.setInterleavedDirect();
                }
            }
            updateStride();
        }
        markDirty();
    }

    /**
     * Writes one line as two vertices a stride apart and advances by two strides. For example,
     * with stride 3 and writeIndex 0, A fills 0-2, B fills 3-5, and the next pair starts at 6.
     * Only array bounds limit the writes.
     */
    public final void putVertices(float xA, float yA, float zA, float xB, float yB, float zB) {
        final float[] v = this.vertices;
        final short stride = this.stride;
        final int svi = writeIndex;
        final int evi = svi + stride;
        int offset = svi;
        v[offset + 0] = xA;
        v[offset + 1] = yA;
        offset = evi;
        v[offset + 0] = xB;
        v[offset + 1] = yB;
        if (componentCount == 3) {
            offset = svi + 2;
            v[offset] = zA;
            v[evi + 2] = zB;
        }
        this.writeIndex = evi + stride;
    }

    public void render(BoundingBox r) {
        int count = this.getVertexCount();
        if (count > 0) {
            r.reset();
            r.renderFloatIndexed(null, vertices, 0, count, componentCount, stride);
        } else {
            r.reset();
        }
    }

    protected void setupBuffer(int fillMode) {
        content.clearArrays();
        content.addArray(1,
                owner.createVertexArray(1, 4, componentCount, stepCount(fillMode), getName()));
    }

    public void draw(Renderer3D context, Transform transform, int lightCode) {
        // Upload happens only when bit 1 is set and at least one vertex exists. With no vertices
        // the bit stays set, so the next draw that has data still uploads it.
        int count = this.writeIndex / stride;
        if ((flags & 1) != 0) {
            if (count > 0) {
                content.setDataDirect(0, vertices, 0, count);
                flags &= ~1;
            }
        }
        AbstractGroup node = this.getStoreItem();
        node.renderChildren(context, lightCode);
        context.setTransform(transform);
        context.setPipeline(content);
        context.drawVertices(kind, null, null);
    }

    protected final int sizeFor(int level) {
        return stepCount(level) * getComponentCount();
    }

    protected final int toPairIndex(int ki) {
        return ki / (2);
    }

    protected final int getComponentCount () {
        return componentCount;
    }

    protected final int getVertexCount() {
        return writeIndex / stride;
    }

    protected final int stepCount(int level) {
        // For example, level 10 gives 20 vertices when kind is 1, which holds separate pairs, and
        // 11 vertices otherwise, which holds a connected strip.
        return (kind == 1) ? level * 2 : level + 1;
    }

    protected void updateStride() {
        int lineSize;
        stride = (short)getComponentCount();
        lineSize = sizeFor(mode);
        // A mode of 0 gives size 0 and drops the array. An existing array is kept only when its
        // length already matches.
        if (lineSize == 0) {
            vertices = null;
        } else {
            if (vertices == null || vertices.length != lineSize) {
                vertices = new float[lineSize];
            }
        }
    }

    @Override
    public Object copy() {
        return new VertexBuffer3(this);
    }

    public float sampleAt(Ray3D mouseRay) {
        // Every two written vertices count as one line, so 6 vertices give 3 lines for the
        // distance test.
        int lineCount = this.toPairIndex(writeIndex / stride);
        return Segment.minDistance(vertices, lineCount, componentCount, stride, mouseRay);
    }

}
