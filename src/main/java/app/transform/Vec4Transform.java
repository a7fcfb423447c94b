package app.transform;

import com.nornetor.jmes.math.vec.VecF3D;
import app.math.MathUtil;
import math.Quaternion;

/**
 * A transform whose value is a rotation quaternion.
 */
public class Vec4Transform extends CachedTransform {

    /**
     * Scratch quaternion shared by every instance; its contents hold only until the next
     * setRotation or rotateEuler call on any instance.
     */
    private static final float[] tmpQuat = Quaternion.create();

    /**
     * Scratch matrix shared by every instance and used only by rotateEuler, which resets it before
     * each use.
     */
    private static final Matrix4 tmpTransform = new Matrix4();

    /**
     * Constructor for new transform.
     */
    public Vec4Transform() {
        // 16 << 2 evaluates to 64.
        super(16 << 2);
    }

    /**
     * Copy constructor.
     * @param other the object to be copied
     */
    public Vec4Transform(Vec4Transform other) {
        super(other);
    }

    /**
     * Returns the kind code of this transform.
     * @return the kind code
     */
    @Override
    public int getKind() {
        // Kind 4 here; Vec3Transform reports 5.
        return 4;
    }

    @Override
    protected void assignFrom(Transform other) {
        // Throws ClassCastException unless other is a Vec4Transform.
        copyState((Vec4Transform) other);
    }

    @Override
    public void reset() {
        // Restores the identity quaternion rather than zeros, and never allocates: an unallocated
        // value array stays null.
        super.reset();
        if (values != null) {
            System.arraycopy(Quaternion.IDENTITY, 0, values, 0, 4);
        }
    }

    /**
     * Sets the quaternion that represents 3D object transformation,
     * using a specified axis and rotation.
     * @param axisX the x component of the axis
     * @param axisY the y  component of the axis
     * @param axisZ the z  component of the axis
     * @param angle the rotation angle
     */
    @Override
    public void setVector4(float axisX, float axisY, float axisZ, float angle) {
        // Lazy allocation; ensureValues starts the array at identity. Every mutator in this class
        // follows the same pattern and then sets bit 4 of flags and increments version, so new
        // mutators should do all three.
        if (values == null) {
            ensureValues();
        }
        Quaternion.fromAxisAngle(values, axisX, axisY, axisZ, angle);
        flags |= 4;
        ++version;
    }

    @Override
    public void clearVector() {
        super.clearVector();
        if (values != null) {
            System.arraycopy(Quaternion.IDENTITY, 0, values, 0, 4);
        }
    }

    /**
     * Sets the quaternion that represents 3D object transformation,
     * using two specified vectors.
     * @param v1 the first vector
     * @param v2 the second vector
     */
    @Override
    public void mixVectors(VecF3D v1, VecF3D v2) {
        if (values == null) {
            ensureValues();
        }
        // sharedCache is overwritten here, so the quaternion must be read out of it before
        // anything else uses it.
        Matrix4 alt = sharedCache;
        alt.mixVectors(v1, v2);
        alt.toQuaternion(values);
        flags |= 4;
        ++version;
    }

    /**
     * Sets the quaternion that represents 3D object transformation, using three specified
     * vectors.
     * @param col1 the first column
     * @param col2 the second column
     * @param col3 the third column
     */
    @Override
    public void mixAll(VecF3D col1, VecF3D col2, VecF3D col3) {
        if (values == null) {
            ensureValues();
        }
        Matrix4 alt = sharedCache;
        alt.mixAll(col1, col2, col3);
        alt.toQuaternion(values);
        flags |= 4;
        ++version;
    }

    /**
     * Gets the quaternion that represents 3D object transformation.
     * @param quat the array that receives the result
     */
    @Override
    public void getRowVector4(float[] quat) {
        // quat needs at least four elements; with no values yet it receives the identity
        // quaternion.
        if (values == null) {
            System.arraycopy(MathUtil.IDENTITY_QUAT, 0, quat, 0, 4);
        }
        else {
            Quaternion.toAxisAngle(values, quat);
        }
    }

    /**
     * Sets the quaternion components directly.
     * @param orienX the x component
     * @param orienY the y component
     * @param orientZ the z component
     * @param rotW the w component
     */
    @Override
    public void blendVector4(float orienX, float orienY, float orientZ, float rotW) {
        if (values == null) {
            ensureValues();
        }
        // Components are stored as given, without normalization.
        values[0] = orienX;
        values[1] = orienY;
        values[2] = orientZ;
        values[3] = rotW;
        flags |= 4;
        ++version;
    }

    /**
     * Return a child transform in position [pos].
     * @param childPos the child position
     * @return the child transform
     */
    @Override
    public Transform obtainScratch(int childPos) {
        // position 1 is served from the matrix pool
        if (childPos == 1) {
            // Position 1 comes from the Matrix4 pool and must be handed back with releaseScratch(1).
            return Matrix4.obtain(0);
        }
        // The pool and its index are static, shared by all instances. Entries are created lazily
        // and reused, so obtainScratch and releaseScratch must be paired in stack order; a seventeenth
        // outstanding child throws ArrayIndexOutOfBoundsException.
        CachedTransform[] pool = _pool;
        int pos = poolIndex;
        if (pool[pos] == null) {
            pool[pos] = new Vec4Transform();
        }
        return pool[poolIndex++];
    }

    private static int poolIndex = 0;

    private static final CachedTransform[] _pool = new CachedTransform[16];

    /**
     * Subclass method to ensure the value array is initialized.
     */
    @Override
    protected final void ensureValues() {
        // A fresh array starts at identity, matching reset and clearVector.
        values = Quaternion.create();
        Quaternion.setIdentity(values);
    }

    /**
     * Type code of the value array used by the subclass.
     */
    @Override
    protected final int getValueType() {
        // Value type 0 here; Vec3Transform uses 1.
        return 0;
    }

    /**
     * level is not used. values is both an operand and the destination, with quat on the right of
     * the product.
     */
    public void multiplyInto(int level, float[] quat) {
        if (values == null) {
            ensureValues();
        }
        Quaternion.multiply(values, quat, values);
        flags |= 4;
        ++version;
    }

    @Override
    public Object copy() {
        return new Vec4Transform(this);
    }

    @Override
    public void releaseScratch(int childPos) {
        if (childPos == 1) {
            Matrix4.returnToPool(0);
        }
        else {
            // Only decrements the shared index, so releases must come in reverse order of
            // obtainScratch.
            --poolIndex;
        }
    }

    protected void copyState(Vec4Transform other) {
        super.restoreFrom(other);
    }

    @Override
    public void setRotation(int level, float degrees, float x, float y, float z) {
        float[] q = tmpQuat;
        // Fills the shared tmpQuat, which multiplyInto then multiplies into values.
        Quaternion.fromAxisAngle(q, degrees, x, y, z);
        multiplyInto(level, q);
    }

    @Override
    public void rotateEuler(int level, float x, float y, float z) {
        Matrix4 m = tmpTransform;
        // Reset first so nothing left in the shared matrix carries into the Euler conversion.
        m.reset();
        m.setEulerAngles(x, y, z);
        float[] q = tmpQuat;
        m.toQuaternion(q);
        multiplyInto(level, q);
    }

}
