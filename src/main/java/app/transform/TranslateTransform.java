/*
 * Holds a pure offset in three public fields and applies it to vectors, bounding spheres and
 * strided float arrays, with each setter ORing bit 1 into the inherited flags. fillMatrix builds a
 * 4x4 matrix from a supplied 2x2 block plus this offset, in row or column layout. getMatrix passes
 * an identity block, and ScaleRotateTransform passes its scaled rotation. Scale queries and
 * rotation setters come from UnitTransform as unit values and no-ops. A static pool of 16 lends
 * scratch instances, which must be returned in last-in first-out order through releaseScratch.
 */
package app.transform;

import com.nornetor.jmes.math.vec.VecF3D;
import app.geom3d.BoundingSphere;
import app.math.MathUtil;

/** Represents a transform that has translation only
 */
public class TranslateTransform extends UnitTransform {
    /**
     * Separate from ScaleRotateTransform's pool; a 17th outstanding obtainScratch, or an obtain
     * after more releases than obtains, throws ArrayIndexOutOfBoundsException.
     */
    private static final Transform[] pool = new Transform[16];

    private static int poolIndex = 0;

    public float translateX;
    public float translateY;
    public float translateZ;


    
    public TranslateTransform() {
        // Flag value 1 marks an offset as present from the start, even while it is zero.
        this(1);
    }


    protected TranslateTransform(final int value) {
        // ORing in 1 gives every subclass the offset bit; ScaleRotateTransform passes 6, so 7 goes
        // up.
        super(value | 1);
    }


    /** Copy construction.
     */
    public TranslateTransform(final TranslateTransform other) {
        super(other);
        this.translateX = other.translateX;
        this.translateY = other.translateY;
        this.translateZ = other.translateZ;
    }


    @Override
    protected void assignFrom(Transform t1) {
        // Throws ClassCastException unless t1 is a TranslateTransform; flags are copied whole,
        // replacing all of this object's bits.
        final TranslateTransform tx = (TranslateTransform)t1;
        this.translateX = tx.translateX;
        this.translateY = tx.translateY;
        this.translateZ = tx.translateZ;
        this.flags = t1.flags;
    }


    @Override
    public void reset() {
        this.translateX = 0.0F;
        this.translateY = 0.0F;
        this.translateZ = 0.0F;
        // Clears every bit, including the offset bit the constructor set.
        this.flags = 0;
    }


    @Override
    public void setAll(final float scaleX, final float scaleY, final float scaleZ, final float[] rotateData,
                       final int value1, final float translateX1, final float translateY1,
                       final float translateZ1, final int bitmask) {

        this.translateX = translateX1;
        this.translateY = translateY1;
        this.translateZ = translateZ1;
        // Only bit 1 of bitmask is honoured, and the scale and rotation arguments are ignored.
        this.flags |= (short) (bitmask & 1);
    }


    @Override
    public final void setTranslation(final float x1, final float y, final float value2) {
        this.translateX = x1;
        this.translateY = y;
        this.translateZ = value2;
        this.flags |= 1;
    }


    @Override
    public final void setTranslationAxis(final int index, final float value) {
        this.flags |= 1;
        // Index 1 sets y and 2 sets z; every other index, negatives included, sets x.
        switch (index) {
        case 1:
            this.translateY = value;
            break;
        case 2:
            this.translateZ = value;
            break;
        default:
            this.translateX = value;
            break;
        }
    }


    @Override
    public void clearTranslation() {
        this.translateX = 0.0F;
        this.translateY = 0.0F;
        this.translateZ = 0.0F;
        // Only bit 1 is cleared, and the other bits stay.
        this.flags &= ~1;
    }


    @Override
    public final void setTranslationX(float value) {
        this.translateX = value;
        this.flags |= 1;
    }


    @Override
    public final void setTranslationY(float value) {
        this.translateY = value;
        this.flags |= 1;
    }


    @Override
    public final void visit(final BoundingSphere sphere) {
        // Only the centre moves; a pure offset leaves the radius unchanged.
        sphere.centerX += translateX;
        sphere.centerY += translateY;
        sphere.centerZ += translateZ;
    }


    @Override
    public void transformStrided(final float[] data, int offset, final int count, final int type,
                                 final int stride) {

        // Only type 1 is handled, and only x and y move; the net step per point is stride, so
        // stride 2 packs x,y pairs tightly.
        if (type == 1) {
            for (int i = 0; i < count; i++) {
                data[offset] += translateX;             // x
                offset += 1;
                data[offset] += translateY;             // y
                offset += stride - 2 + 1;
            }
        }
    }


    @Override
    public void transformVector(final VecF3D vector, final int type) {
        if (type == 1) {
            vector.x += translateX;    // x
            vector.y += translateY;    // y
            vector.z += translateZ;              // z
        }
    }


    @Override
    public void transformFloats(final float[] aData, int index1, final int count, final int index2,
                                final int stride) {
        // Three entries per point: stride 5 puts x, y and z at 0, 1 and 2 and the next x at 5.
        if (index2 == 1) {
            for (int i = 0; i < count; i++) {
                aData[index1] += translateX;             // x
                index1 += 1;
                aData[index1] += translateY;             // y
                index1 += 1;
                aData[index1] += translateZ;             // z
                index1 += stride - 3 + 1;
            }
        }
    }


    @Override
    public int decompose(final VecF3D scaleOut, final float[] rotateOut, final VecF3D translateOut) {
        scaleOut.x = 1.0F;
        scaleOut.y = 1.0F;
        scaleOut.z = 1.0F;
        // rotateOut needs at least four entries for the identity quaternion.
        System.arraycopy(MathUtil.IDENTITY_QUAT, 0, rotateOut, 0, 4);
        translateOut.x = this.translateX;
        translateOut.y = this.translateY;
        translateOut.z = this.translateZ;
        return 2;
    }


    @Override
    public void transformPoints(final float[] p, int offset, final int size, final int stride) {
        // Only the fourth entry of the first point decides: 0 there leaves every point unchanged,
        // and otherwise all size points get the offset.
        if (p[offset + 3] != 0.0F) {
            // After x and y advance one each, n brings the total step to stride, so stride 4 gives
            // n 2.
            final int n = stride - 4 + 2;
            for (int i = 0; i < size; i++) {
                p[offset] += this.translateX;     // x
                offset++;
                p[offset] += this.translateY;     // y
                offset++;
                p[offset] += this.translateZ;     // z
                offset += n;
            }
        }
    }


    @Override
    public void translateBy(final int index, final float x, final float value, final float value1) {
        // Local coordinates, but no scaling/rotation => translation is same in both coordinate systems
        this.translateX += x;
        this.translateY += value;
        this.translateZ += value1;
        this.flags |= 1;
    }


    protected void copyTranslation(final TranslateTransform other) {
        this.translateX = other.translateX;
        this.translateY = other.translateY;
        this.translateZ = other.translateZ;
        // Flags are copied whole, not just bit 1.
        this.flags = other.flags;
    }


    @Override
    public Transform obtainScratch(final int transforms) {
        // Slots are created on first use and kept; the returned object keeps its last user's
        // values, and transforms is not read.
        if (pool[poolIndex] == null) {
            pool[poolIndex] = new TranslateTransform();
        }
        return pool[poolIndex++];
    }


    @Override
    public float getAxis(final int axis) {
        // Uses the same mapping as setTranslationAxis: 1 gives y, 2 gives z and anything else
        // gives x.
        switch (axis) {
        case 1:
            return this.translateY;
        case 2:
            return this.translateZ;
        default:
            return this.translateX;
        }
    }


    @Override
    public void getTranslation(final VecF3D out) {
        out.x = this.translateX;
        out.y = this.translateY;
        out.z = this.translateZ;
    }


    /**
     * Mode 0 writes the rows one after another, with the offset in elements 3, 7 and 11; any other
     * mode writes the columns, with the offset in elements 12 to 14. m needs 16 entries.
     */
    @Override
    public void getMatrix(final float[] m, final int mode) {
        fillMatrix(m, mode, 1.0F, 0.0F, 0.0F, 1.0F);
    }


    /**
     * Writes the matrix whose upper 2x2 block is (xx, xy; yx, yy), with a unit z axis and this
     * transform's offset, in the layout that getMatrix describes.
     */
    protected final void fillMatrix(final float[] m, final int mode, final float xx, final float xy,
                                    final float yx, final float yy) {
        // All 16 entries are written, so m need not be cleared first; z keeps unit scale and m[15]
        // is 1.
        m[0] = xx;
        m[5] = yy;
        m[10] = 1.0F;
        m[2] = 0.0F;
        m[6] = 0.0F;
        m[8] = 0.0F;
        m[9] = 0.0F;
        m[15] = 1.0F;
        // In mode 0 an offset of (5, 6, 7) lands in m[3], m[7] and m[11], and m[12] to m[14] are
        // zeroed; other modes also swap xy and yx, giving the transpose.
        if (mode == 0) {
            m[1] = xy;
            m[4] = yx;
            m[3] = this.translateX;
            m[7] = this.translateY;
            m[11] = this.translateZ;
            m[12] = 0.0F;
            m[13] = 0.0F;
            m[14] = 0.0F;
        } else {
            m[1] = yx;
            m[4] = xy;
            m[3] = 0.0F;
            m[7] = 0.0F;
            m[11] = 0.0F;
            m[12] = this.translateX;
            m[13] = this.translateY;
            m[14] = this.translateZ;
        }
    }


    @Override
    public void fillTranslation(final float[] out, final int offset) {
        // out needs three entries from offset onward.
        out[offset + 0] = this.translateX;
        out[offset + 1] = this.translateY;
        out[offset + 2] = this.translateZ;
    }


    @Override
    public int getKind() {
        return 0;
    }


    @Override
    public void invertInPlace() {
        // Inverting a unit transform is a no-op
        if (this.flags != 0) {
            // Any set bit, not only bit 1, triggers the negation.
            this.translateX = -this.translateX;
            this.translateY = -this.translateY;
            this.translateZ = -this.translateZ;
        }
    }


    @Override
    public Object copy() {
        return new TranslateTransform(this);
    }


    @Override
    public void releaseScratch(final int type) {
        // Each call must follow one obtainScratch.
        poolIndex--;
    }


    @Override
    public void scaleBy(final int index, final float x1, final float scaleY1, final float scaleZ1) {
        // Only index 0 scales the offset; other indexes change nothing, as no scale is stored.
        if (index == 0) {
            this.translateX *= x1;
            this.translateY *= scaleY1;
            this.translateZ *= scaleZ1;
        }
    }

}
