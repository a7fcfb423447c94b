package app.transform;

import com.nornetor.jmes.math.vec.VecF3D;
import app.math.MathUtil;

/**
 * A transform whose value is a vector of three Euler angles.
 */
public class Vec3Transform extends CachedTransform {

    /**
     * Scratch angles shared by every instance and overwritten by each setRotation.
     */
    private static final float[] scratch = new float[3];

    /**
     * Constructor for new transform.
     */
    public Vec3Transform() {
        // 32 << 2 evaluates to 128.
        super(32 << 2);
    }

    /**
     * Copy constructor.
     * @param other the object to be copied
     */
    public Vec3Transform(Vec3Transform other) {
        super(other);
    }

    /**
     * Returns the kind code of this transform.
     * @return the kind code
     */
    @Override
    public int getKind() {
        return 5;
    }

    @Override
    protected void assignFrom(Transform other) {
        copyState((Vec3Transform) other);
    }

    @Override
    public void reset() {
        super.reset();
        if (values != null) {
            // Restores zero angles, and never allocates.
            System.arraycopy(MathUtil.ZERO_VEC3, 0, values, 0, 3);
        }
    }

    /**
     * Sets the Euler angles to reflect the specified rotation axis
     * and angle. Note: Order of args.
     * @param degrees the rotation angle
     * @param x the x component of the rotation axis
     * @param y the y component of the rotation axis
     * @param z the z component of the rotation axis
     */
    @Override
    public void setVector4(float degrees, float x, float y, float z) {
        // The angle comes first here, unlike Vec4Transform.setVector4, which takes the axis first.
        if (values == null) {
            ensureValues();
        }
        // The rotation goes through sharedCache as a matrix and is read back as Euler angles,
        // replacing the old ones.
        Matrix4 alt = sharedCache;
        alt.setAxisAngle(degrees, x, y, z);
        alt.getEulerAngles(values);
        flags |= 4;
        ++version;
    }

    @Override
    public void clearVector() {
        super.clearVector();
        if (values != null) {
            System.arraycopy(MathUtil.ZERO_VEC3, 0, values, 0, 3);
        }
    }


    /**
     * Sets the Euler angles from two specified vectors.
     * @param v1 the first vector
     * @param v2 the second vector
     */
    @Override
    public void mixVectors(VecF3D v1, VecF3D v2) {
        if (values == null) {
            ensureValues();
        }
        Matrix4 alt = sharedCache;
        alt.mixVectors(v1, v2);
        alt.getEulerAngles(values);
        flags |= 4;
        ++version;
    }

    /**
     * Sets the Euler angles based on the specified orientation quaternion.
     * @param orienX the x component of the rotation
     * @param orienY the y component of the rotation
     * @param orientZ the z component of the rotation
     * @param rotW the w component of the rotation
     */
    @Override
    public void blendVector4(float orienX, float orienY, float orientZ, float rotW) {
        if (values == null) {
            ensureValues();
        }
        Matrix4 alt = sharedCache;
        // The quaternion is turned into a matrix in sharedCache and read back as Euler angles.
        alt.setQuaternion(orienX, orienY, orientZ, rotW);
        alt.getEulerAngles(values);
        flags |= 4;
        ++version;
    }

    /**
     * Gets the quaternion that represents 3D object transformation,
     * that is, the orientation quaternion.
     * @param quat the array that receives the result
     */
    @Override
    public void getRowVector4(float[] quat) {
        // quat needs at least four elements; once angles exist the result is read from the cached
        // form.
        if (values == null) {
            System.arraycopy(MathUtil.IDENTITY_QUAT, 0, quat, 0, 4);
        }
        else {
            cache().getRowVector4(quat);
        }
    }

    /**
     * Subclass method to ensure the value array is initialized.
     */
    @Override
    protected final void ensureValues() {
        // Java zero-fills the new array, so angles start at zero, matching reset.
        values = new float[3];
    }

    /**
     * Type code of the value array used by the subclass.
     */
    @Override
    protected final int getValueType() {
        return 1;
    }

    protected void copyState(Vec3Transform other) {
        super.restoreFrom(other);
    }

    @Override
    public Object copy() {
        return new Vec3Transform(this);
    }

    @Override
    public void setRotation(int level, float degrees, float x, float y, float z) {
        if (values == null) {
            ensureValues();
        }
        Matrix4 alt = sharedCache;
        alt.setAxisAngle(degrees, x, y, z);
        // The angles derived from the axis-angle rotation are added to the stored ones component
        // by component; level is not used.
        alt.getEulerAngles(Vec3Transform.scratch);
        values[2] += Vec3Transform.scratch[2];
        values[0] += Vec3Transform.scratch[0];
        values[1] += Vec3Transform.scratch[1];
        flags |= 4;
        ++version;
    }

    @Override
    public void rotateEuler(int level, float x, float y, float z) {
        if (values == null) {
            ensureValues();
        }
        // Axes map to shuffled slots: rotateEuler(0, 10, 20, 30) adds 10 to values[2], 20 to
        // values[0] and 30 to values[1].
        values[2] += x;
        values[0] += y;
        values[1] += z;
        flags |= 4;
        ++version;
    }

}
