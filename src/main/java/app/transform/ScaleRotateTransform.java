/*
 * Models a 2D scale and a rotation about z on top of the inherited offset: scaleX and scaleY
 * multiply x and y, z keeps unit scale, and the rotation is a single angle. Setters change these
 * fields and OR bits into the inherited flags: 1 when the offset is written, 2 for scale and 4 for
 * rotation. applyToVector and getMatrix check bit 4 before computing cos and sin. The array and
 * vector transforms apply only scale and then offset, never the rotation. getMatrix reuses
 * TranslateTransform.fillMatrix with the scaled rotation block, and scratch instances come from a
 * static pool kept apart from TranslateTransform's.
 */
package app.transform;

import com.nornetor.jmes.math.vec.VecF3D;
import log.Log;

/** Represents a transform that has translation, scale and rotation
 */
public class ScaleRotateTransform extends TranslateTransform {
    /**
     * Static scratch pool of 16 shared by all instances. obtainScratch takes the next slot and releaseScratch
     * gives it back; more than 16 outstanding throws ArrayIndexOutOfBoundsException.
     */
    private static final Transform[] pool2 = new Transform[16];
    /**
     * Next free pool slot, shared by all instances; obtainScratch hands objects back without
     * resetting them, so a reused slot keeps whatever its last user set.
     */
    private static int poolIndex2 = 0;

    /**
     * No z scale is stored; every getter that reports scale gives 1 for z.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Angle about z in radians, as fed to Math.cos and Math.sin; it only takes effect where bit 4
     * of flags is checked.
     */
    private float rotation;

    
    public ScaleRotateTransform() {
        // Passes 6, which TranslateTransform ORs with 1 before handing it up to UnitTransform.
        super(6);
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.rotation = 0.0F;
    }

    
    public ScaleRotateTransform(final ScaleRotateTransform other) {
        super(other);
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        this.rotation = other.rotation;
    }

    @Override
    protected void assignFrom(Transform t1) {
        // Throws ClassCastException unless t1 is a ScaleRotateTransform; copyScaleRotation then
        // copies offset, flags, scale and rotation.
        final ScaleRotateTransform transform = (ScaleRotateTransform)t1;
        copyScaleRotation(transform);
    }

    @Override
    
    public final void reset() {
        // The parent clears the offset and sets flags to 0, so identity scale and zero rotation
        // follow with no bits set.
        super.reset();
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.rotation = 0.0F;
    }

    @Override
    
    public void setComponent(final int axis, final float value) {
        // axis is not read, so any call sets the rotation; bit 4 is cleared first so that a zero
        // angle leaves it off.
        this.rotation = value;
        this.flags &= ~4;
        if (value != 0.0F) {
            this.flags |= 4;
        }
    }

    @Override
    
    public void setVector4(final float value1, final float value2, final float value3,
                           final float value4) {

        // Only rotations about the z axis are supported
        if ((value2 == 0.0F) && (value3 == 0.0F)) {
            // A negative fourth value flips the sign, so (0.5, 0, 0, -1) stores -0.5; the angle
            // replaces the stored one, whereas setRotation adds to it.
            if (value4 < 0.0F) {
                this.rotation = -value1;
            } else {
                this.rotation = value1;
            }
            // Bit 4 is set even when the angle is 0, unlike setComponent.
            this.flags |= 4;
        }
    }

    @Override
    public void setAll(final float scaleX1, final float scaleY1, final float scaleZ, final float[] rotateData,
                       final int offset1, final float translateX1, final float translateY1,
                       final float translateZ1, final int bitmask) {

        // Only x and y scale are kept, scaleZ is dropped, and bit 2 is set here whatever bitmask
        // holds.
        setScale3(scaleX1, scaleY1, scaleZ);
        // offset1 is compared as a type code, not used as an index: rotateData is always read from
        // element 0, and any value other than 2 goes to Log.fail.
        if (offset1 == 2) {
            setVector4(rotateData[0], rotateData[1], rotateData[2], rotateData[3]);
        } else {
            Log.fail("Tfm3T2SR", "setSRT", "Rotation type unsupported: " + offset1);
        }
        this.translateX = translateX1;
        this.translateY = translateY1;
        this.translateZ = translateZ1;
        // Bits 1, 2 and 4 of bitmask are ORed in; bits already set are never cleared here.
        this.flags |= (short) (bitmask & 7);
    }

    @Override
    public final void setScale3(final float x, final float y, final float z) {
        // z is ignored, as there is no z scale to store.
        this.scaleX = x;
        this.scaleY = y;
        this.flags |= 2;
    }

    @Override
    public void setAxisScale(final int value1, final float value2) {
        // Bit 2 is set even for index 2, whose value is discarded; index 1 sets y and every other
        // index, negatives included, sets x.
        this.flags |= 2;
        // The z scale stays fixed
        switch (value1) {
        case 1:
            this.scaleY = value2;
            break;
        case 2:
            break;
        default:
            this.scaleX = value2;
            break;
        }
    }

    @Override
    public final void setUniformScale(float x) {
        this.scaleX = x;
        this.scaleY = x;
        this.flags |= 2;
    }

    @Override
    public final void transformStrided(final float[] data, int offset, final int count, final int type,
                                       final int stride) {

        // Only type 1 is handled; other types leave data untouched, and each x,y pair is scaled
        // then offset without rotation.
        if (type == 1) {
            for (int i = 0; i < count; i++) {
                data[offset] = data[offset]*scaleX + translateX;     // x
                offset += 1;
                data[offset] = data[offset]*scaleY + translateY;     // y
                // The net step per point is stride: with stride 4, x sits at 0, y at 1 and the
                // next x at 4.
                offset += stride - 2 + 1;
            }
        }
    }

    @Override
    public final void transformVector(final VecF3D vector, final int type) {
        if (type == 1) {
            // z only gets the offset, unscaled, and rotation is not applied.
            vector.x = vector.x*scaleX + translateX;    // x
            vector.y = vector.y*scaleY + translateY;    // y
            vector.z += translateZ;                              // z
        }
    }

    @Override
    public float getComponent(final int axis) {
        // Only axis 2 reports the angle; the other axes read as 0.
        if (axis == 2) {
            return this.rotation;
        }
        return 0.0F;
    }

    @Override
    public final void transformFloats(final float[] aData, int index1, final int count, final int index2,
                                      final int stride) {

        // Works like transformStrided but with three entries per point, where z only gets
        // translateZ.
        if (index2 == 1) {
            for (int i = 0; i < count; i++) {
                aData[index1] = aData[index1]*scaleX + translateX;   // x
                index1 += 1;
                aData[index1] = aData[index1]*scaleY + translateY;   // y
                index1 += 1;
                aData[index1] += translateZ;                         // z
                // Stride 3 packs points tightly: entries 0, 1 and 2, then the next x at 3.
                index1 += stride - 3 + 1;
            }
        }
    }

    @Override
    public void getRowVector4(final float[] out) {
        // The raw angle goes in element 0 and 1 in element 3, so decompose passes on this layout
        // rather than the IDENTITY_QUAT copy that TranslateTransform writes.
        out[0] = this.rotation;
        out[1] = 0.0F;
        out[2] = 0.0F;
        out[3] = 1.0F;
    }

    @Override
    public final void applyToVector(final VecF3D vec) {
        final int bits = this.flags;
        // With bit 4 the vector goes through the absolute value of each entry of the scaled
        // rotation block; with only bit 2 it is scaled; with neither it is left alone, and z is
        // never touched.
        if ((bits & 4) != 0) {
            final float c = (float)Math.cos(this.rotation);
            final float s = (float)Math.sin(this.rotation);

            // Both results use the original components
            final float x = Math.abs(this.scaleX*c)*vec.x + Math.abs(this.scaleY*-s)*vec.y;
            // Example: rotation π/2 gives c≈0 and s=1, so (x, y) becomes (|scaleY|·y, |scaleX|·x).
            final float y = Math.abs(this.scaleX*s)*vec.x + Math.abs(this.scaleY*c)*vec.y;
            vec.x = x;
            vec.y = y;
        }
        else if ((bits & 2) != 0) {
            vec.x *= this.scaleX;
            vec.y *= this.scaleY;
        }
    }

    @Override
    public final int decompose(final VecF3D scaleOut, final float[] rotateOut, final VecF3D translateOut) {
        // Returns 2, as TranslateTransform.decompose does; the z scale is always reported as 1.
        scaleOut.x = this.scaleX;
        scaleOut.y = this.scaleY;
        scaleOut.z = 1.0F;
        getRowVector4(rotateOut);
        translateOut.x = this.translateX;
        translateOut.y = this.translateY;
        translateOut.z = this.translateZ;
        return 2;
    }

    @Override
    public final void transformPoints(final float[] p, int offset, final int size, final int stride) {
        // Only the fourth entry of the first point, p[offset + 3], gates the batch: if it is 0, no
        // point is changed.
        if (p[offset + 3] != 0.0F) {
            // n plus the two single steps equals stride: stride 4 gives n 2, so x, y and z sit at
            // 0, 1 and 2 and the next point at 4.
            final int n = stride - 4 + 2;
            for (int i = 0; i < size; i++) {
                p[offset] = p[offset]*this.scaleX + this.translateX;     // x
                offset++;
                p[offset] = p[offset]*this.scaleY + this.translateY;     // y
                offset++;
                p[offset] += this.translateZ;                            // z
                offset += n;
            }
        }
    }

    @Override
    public float getScaleAxis(final int index) {
        // Indexes 0 and 1 give x and y; every other index, z included, reports 1.
        switch (index) {
        case 0:
            return this.scaleX;
        case 1:
            return this.scaleY;
        default:
            break;
        }
        return 1.0F;
    }

    @Override
    public final void translateBy(final int value1, final float x, final float y, final float z) {
        // Mode 0 reads the step in local units and multiplies it by the current scale, ignoring
        // rotation, so scaleX 2 and x 3 add 6; any other mode adds the step as given, and z is
        // added unscaled in both.
        if (value1 == 0) {
            this.translateX += this.scaleX*x;
            this.translateY += this.scaleY*y;
        } else {
            this.translateX += x;
            this.translateY += y;
        }
        this.translateZ += z;
        this.flags |= 1;
    }

    @Override
    public void getScale(final VecF3D out) {
        out.x = this.scaleX;
        out.y = this.scaleY;
        out.z = 1.0F;
    }

    @Override
    public final void getScaleArray(final float[] out) {
        out[0] = this.scaleX;
        out[1] = this.scaleY;
        out[2] = 1.0F;
    }

    @Override
    public final float getMaxScale() {
        // The comparison is signed, so scales of -5 and 2 give 2.
        return Math.max(this.scaleX, this.scaleY);
    }

    @Override
    public final float getScaleIfUniform() {
        // Returns 1 only when both scales are exactly 1; any other pair, even equal ones like 2
        // and 2, gives Float.MAX_VALUE.
        if ((this.scaleX == 1.0F) &&
                (this.scaleY == 1.0F)) {

            return 1.0F;
        }
        return Float.MAX_VALUE;
    }

    
    protected void copyScaleRotation(final ScaleRotateTransform other) {
        // copyTranslation also copies flags, so the rotation and scale bits follow other's.
        super.copyTranslation(other);
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        this.rotation = other.rotation;
    }

    @Override
    public Transform obtainScratch(final int value) {
        // Slots are created on first use and then kept; value is not read.
        if (pool2[poolIndex2] == null) {
            pool2[poolIndex2] = new ScaleRotateTransform();
        }
        return pool2[poolIndex2++];
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public final boolean isNegative(final int value1) {
        // Only indexes 0 and 1 can report a negative scale, since no z scale exists.
        switch (value1) {
        case 0:
            return (this.scaleX < 0.0F);
        case 1:
            return (this.scaleY < 0.0F);
        default:
            break;
        }
        return false;
    }

    /**
     * The scale and, with flag 4, the rotation about z fill the upper 2x2 block; the layout is the
     * one TranslateTransform.getMatrix describes.
     */
    @Override
    public final void getMatrix(final float[] m, final int mode) {
        // Without bit 4 the block is pure scale even if rotation holds an angle. Example: scales 2
        // and 3 in mode 0 give m[0]=2, m[1]=0, m[4]=0 and m[5]=3.
        float c = 1.0F;
        float s = 0.0F;
        if ((this.flags & 4) != 0) {
            c = (float)Math.cos(this.rotation);
            s = (float)Math.sin(this.rotation);
        }
        fillMatrix(m, mode, c*this.scaleX, -s*this.scaleY, s*this.scaleX, c*this.scaleY);
    }

    @Override
    public Object copy() {
        return new ScaleRotateTransform(this);
    }

    @Override
    public void releaseScratch(final int matrix) {
        // Each call must follow one obtainScratch, or the pool index goes out of step.
        poolIndex2--;
    }

    @Override
    public void setRotation(final int index, final float rotation1, final float value2, final float value3,
                            final float value4) {

        // Only rotations about the z axis are supported
        if ((rotation1 != 0.0F) && (value2 == 0.0F) && (value3 == 0.0F)) {
            // The angle is added to the stored one, negated when the fourth value is negative; a
            // zero angle or a nonzero second or third value skips the whole call, flags included.
            if (value4 < 0.0F) {
                this.rotation -= rotation1;
            } else {
                this.rotation += rotation1;
            }
            this.flags |= 4;
        }
    }

    @Override
    public final void scaleBy(final int value1, final float x, final float y, final float z) {
        // Mode 1 also scales the offset, z included, while TranslateTransform.scaleBy does so on
        // index 0; every mode multiplies the x and y scale and drops z.
        if (value1 == 1) {
            this.translateX *= x;
            this.translateY *= y;
            this.translateZ *= z;
        }
        this.scaleX *= x;
        this.scaleY *= y;
        this.flags |= 2;
    }

}
