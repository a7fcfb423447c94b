/*
 * Holds a mutable 4x4 matrix as an upper-left 3x3 block (m00..m22), a translation column (tx, ty,
 * tz) and a bottom row (perspX..perspW), with flag bits saying which parts differ from identity.
 * Setters build projection, rotation, scale and translation matrices and set the flags to match.
 * Transform, product, inverse and decomposition methods read those flags to skip the parts that
 * are identity. multiplyInto picks a shortcut (copy, translation add, translateBy) or falls back
 * to the full multiplyMatrices. Static scratch matrices, vectors and a 16-slot pool are shared by
 * every instance, so a method that uses one overwrites whatever another caller left there.
 */
package app.transform;

import app.geom3d.BoundingSphere;
import app.math.MathUtil;
import com.nornetor.jmes.math.vec.VecF3D;
import math.Quaternion;

/**

 * Mutable 4x4 matrix. Flag bits describe its content: 1 translation, 2 scale,

 * 4 rotation, 8 perspective row.

 * Static scratch instances and a small pool avoid allocations.

 */

public final class Matrix4 extends Transform4 {

    /**
     * Next free slot in pool: obtain increments it and returnToPool decrements it, so it counts
     * the matrices handed out and not yet returned.
     */
    private static int poolIndex = 0;

    /**
     * Filled lazily by obtain; the 16 slots limit how many pooled matrices can be held at once,
     * and a seventeenth nested obtain indexes past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final Matrix4[] pool = new Matrix4[16];

    /**
     * Shared scratch matrices: setRotation and rotateEuler build their rotation in tempMatrixB,
     * and decompose uses tempMatrixC for a scale-free copy.
     */
    protected static final Matrix4 tempMatrixA = new Matrix4();

    protected static final Matrix4 tempMatrixB = new Matrix4();

    protected static final Matrix4 tempMatrixC = new Matrix4();

    /**
     * Scratch vectors used by mixVectors (tempVecC forward, tempVecA side, tempVecB up) and by
     * mixAll (tempVecD direction); mixAll's vector differs from the three mixVectors writes, so
     * passing it in is not overwritten midway.
     */
    protected static final VecF3D tempVecA = new VecF3D();

    protected static final VecF3D tempVecB = new VecF3D();

    protected static final VecF3D tempVecC = new VecF3D();

    protected static final VecF3D tempVecD = new VecF3D();

    /**
     * getComponent writes all three Euler angles here and returns one, so the array's contents
     * change on every call.
     */
    protected static final float[] tempAngles = new float[3];

    /**
     * The 3x3 block is named row-then-column: transformVector computes x' from m00, m01, m02, and
     * getMatrix order 0 stores m01 at index 1.
     */
    private float m00;

    private float m01;

    private float m02;

    private float m10;

    private float m11;

    private float m12;

    private float m20;

    private float m21;

    private float m22;

    /**
     * Translation column, stored at row-major indices 3, 7 and 11 by loadFromArray, getElement and
     * getMatrix order 0.
     */
    private float tx;

    private float ty;

    private float tz;

    /**
     * Bottom row, row-major indices 12..15; (0, 0, 0, 1) is its identity value, which
     * clearPerspective restores.
     */
    private float perspX;

    private float perspY;

    private float perspZ;

    private float perspW;

    /**
     * Only the diagonal and perspW need assigning, because Java zero-initialises the other float
     * fields, so the new matrix holds identity values.
     */
    public Matrix4() {

        super(15);

        this.m00 = 1.0f;

        this.m11 = 1.0f;

        this.m22 = 1.0f;

        this.perspW = 1.0f;

    }

    /**
     * Restores the bottom row to (0, 0, 0, 1) without touching flags; each caller sets or clears
     * the perspective bit itself.
     */
    private final void clearPerspective() {

        this.perspX = 0.0f;

        this.perspY = 0.0f;

        this.perspZ = 0.0f;

        this.perspW = 1.0f;

    }

    /**
     * Runs the superclass copy first, then copyFrom overwrites all sixteen entries and the flags.
     */
    public Matrix4(final Matrix4 matrix) {

        super(matrix);

        this.copyFrom(matrix);

    }

    /**
     * Flags are copied along with the values, so the shortcut paths in transforms and products
     * stay consistent with the copied content.
     */
    public final void copyFrom(final Matrix4 matrix) {

        this.m00 = matrix.m00;

        this.m01 = matrix.m01;

        this.m02 = matrix.m02;

        this.m10 = matrix.m10;

        this.m11 = matrix.m11;

        this.m12 = matrix.m12;

        this.m20 = matrix.m20;

        this.m21 = matrix.m21;

        this.m22 = matrix.m22;

        this.tx = matrix.tx;

        this.ty = matrix.ty;

        this.tz = matrix.tz;

        this.perspX = matrix.perspX;

        this.perspY = matrix.perspY;

        this.perspZ = matrix.perspZ;

        this.perspW = matrix.perspW;

        this.flags = matrix.flags;

    }

    /**
     * Casts the argument, so passing any Transform that is not a Matrix4 throws
     * ClassCastException.
     */
    @Override

    protected final void assignFrom(final Transform transform) {

        this.copyFrom((Matrix4) transform);

    }

    /**
     * Builds a perspective frustum whose bottom row (0, 0, -1, 0) makes w' equal -z. Example: left
     * -1, right 1, bottom -1, top 1, near 1, far 3 gives m00 = m11 = 1, m22 = -2, tz = -3; a point
     * at z = -1 gives z' = -1 and w' = 1 (depth -1), one at z = -3 gives z' = 3, w' = 3 (depth 1).
     * Equal left and right, equal top and bottom, or equal near and far divide by zero.
     */
    public final void setFrustum(final float left, final float right, final float bottom, final float top, final float zNear, final float zFar) {

        this.m00 = (2.0f * zNear) / (right - left);

        this.m01 = 0;

        this.m02 = (right + left) / (right - left);

        this.m10 = 0;

        this.m11 = (2.0f * zNear) / (top - bottom);

        this.m12 = (top + bottom) / (top - bottom);

        this.m20 = 0;

        this.m21 = 0;

        this.m22 = -(zFar + zNear) / (zFar - zNear);

        this.tx = 0;

        this.ty = 0;

        this.tz = -(2.0f * zFar * zNear) / (zFar - zNear);

        this.perspX = 0;

        this.perspY = 0;

        this.perspZ = -1;

        this.perspW = 0;

        // All four bits are set because the frustum fills the scale, off-centre, translation and
        // bottom-row parts.
        this.flags = 15;

    }

    /**
     * Flags 0 marks the identity, which multiplyInto treats as nothing to apply and invertInPlace
     * skips.
     */
    @Override

    public final void reset() {

        this.m00 = 1.0f;

        this.m01 = 0.0f;

        this.m02 = 0.0f;

        this.m10 = 0.0f;

        this.m11 = 1.0f;

        this.m12 = 0.0f;

        this.m20 = 0.0f;

        this.m21 = 0.0f;

        this.m22 = 1.0f;

        this.tx = 0.0f;

        this.ty = 0.0f;

        this.tz = 0.0f;

        this.perspX = 0.0f;

        this.perspY = 0.0f;

        this.perspZ = 0.0f;

        this.perspW = 1.0f;

        this.flags = 0;

    }

    /**
     * Centred orthographic projection: m00 = 2 / (yf * xf), m11 = 2 / xf. Example: xf 4, yf 2,
     * near 1, far 3 gives m00 = 0.25, m11 = 0.5, m22 = -1, tz = -2. The bottom row stays identity
     * even though flags claim all four bits; xf, yf or near equal to far at zero divide by zero.
     */
    public final void setOrthoSymmetric(final float xf, final float yf, final float zNear, final float zFar) {

        this.m00 = 2.0f / (yf * xf);

        this.m01 = 0.0f;

        this.m02 = 0.0f;

        this.m10 = 0.0f;

        this.m11 = 2.0f / xf;

        this.m12 = 0.0f;

        this.m20 = 0;

        this.m21 = 0;

        this.m22 = -2.0f / (zFar - zNear);

        this.tx = 0.0f;

        this.ty = 0.0f;

        this.tz = -(zNear + zFar) / (zFar - zNear);

        this.perspX = 0.0f;

        this.perspY = 0.0f;

        this.perspZ = 0.0f;

        this.perspW = 1.0f;

        this.flags = 15;

    }

    /**
     * fov is in radians, as Math.tan expects. Example: fov pi/2 gives tangent 1, so aspect 2
     * yields m00 = 0.5, m11 = 1; with near 1 and far 3, m22 = -2 and tz = -3, the same depth
     * mapping as setFrustum.
     */
    public final void setPerspectiveFov(final float fov, final float aspectRatio, final float zNear, final float zFar) {

        final float tangent = (float) Math.tan(fov / 2.0f); // tangent of half fieldOfView

        this.m00 = 1.0f / (aspectRatio * tangent);

        this.m01 = 0;

        this.m02 = 0;

        this.m10 = 0;

        this.m11 = 1.0f / tangent;

        this.m12 = 0;

        this.m20 = 0;

        this.m21 = 0;

        this.m22 = -(zNear + zFar) / (zFar - zNear);

        this.tx = 0;

        this.ty = 0;

        this.tz = -2 * zNear * zFar / (zFar - zNear);

        this.perspX = 0;

        this.perspY = 0;

        this.perspZ = -1;

        this.perspW = 0;

        this.flags = 15;

    }

    /**
     * Derives a symmetric frustum from the vertical angle, then moves both horizontal edges by
     * trans. Example: fovy pi/2, aspect 1, near 1 gives top = right = 1; eyeVector 10 and
     * centeredness 0.5 give trans 0.05, so left -1.05 and right 0.95. eyeVector must be non-zero.
     */
    public final void setPerspective(final float fovy, final float aspect, final float zNear, final float zFar, final float eyeVector, final float centeredness) {

        final float top = (float) (zNear * Math.tan(fovy / 2.0f));

        final float bottom = -top;

        final float right = top * aspect;

        final float left = -right;

        final float trans = (zNear / eyeVector) * centeredness;

        this.setFrustum(left - trans, right - trans, bottom, top, zNear, zFar);

    }

    /**
     * Resets the 3x3 block to identity and clears only the rotation bit; translation, the bottom
     * row and the other flag bits keep their values.
     */
    @Override

    public final void clearVector() {

        this.m00 = 1;

        this.m01 = 0;

        this.m02 = 0;

        this.m10 = 0;

        this.m11 = 1;

        this.m12 = 0;

        this.m20 = 0;

        this.m21 = 0;

        this.m22 = 1;

        this.flags = (short) (this.flags & ~4);

    }

    /**
     * Each angle becomes an edge distance on the near plane as tan(angle) * zNear, which allows a
     * lopsided frustum. Unlike setPerspective, trans is added to both horizontal edges. Example:
     * all four angles pi/4 and zNear 1 give edges left -1 + trans, right 1 + trans, bottom -1, top
     * 1.
     */
    public final void setFrustumFov(final float colatitude, final float azimuth, final float tilt, final float nodding, final float zNear, final float zFar, final float eyeVector, final float centeredness) {

        final float quark = (float) (Math.tan(colatitude) * zNear);

        final float atom = (float) (Math.tan(azimuth) * zNear);

        final float schrodinger = (float) (Math.tan(tilt) * zNear);

        final float dickens = (float) (Math.tan(nodding) * zNear);

        final float trans = (zNear / eyeVector) * centeredness;

        this.setFrustum(-quark + trans, atom + trans, -schrodinger, dickens, zNear, zFar);

    }

    /**
     * Builds an orthonormal basis: side = forward × up, then up is recomputed as side × forward,
     * so the given up only has to be roughly perpendicular. Columns become side, up and -forward.
     * Example: direction (0, 0, -1), up (0, 1, 0) gives side (1, 0, 0), up (0, 1, 0), so the
     * result is the identity block.
     */
    @Override

    public void mixVectors(final VecF3D direction, final VecF3D up) {

        final VecF3D _forward = tempVecC;

        _forward.set(direction);

        _forward.normalizeAndGetLength();

        final VecF3D _side = tempVecA;

        _side.setCross(_forward, up);

        _side.normalizeAndGetLength();

        final VecF3D m_up = tempVecB;

        m_up.setCross(_side, _forward);

        this.m00 = _side.x;

        this.m10 = _side.y;

        this.m20 = _side.z;

        this.m01 = m_up.x;

        this.m11 = m_up.y;

        this.m21 = m_up.z;

        this.m02 = -_forward.x;

        this.m12 = -_forward.y;

        this.m22 = -_forward.z;

        // The result is a pure rotation: translation and bottom row are cleared so that flags 4
        // describes it fully.
        this.tx = this.ty = this.tz = 0;

        this.clearPerspective();

        this.flags = 4;

    }

    /**
     * Writes only the 3x3 block and leaves flags alone; the axis must already be unit length,
     * which setCorners ensures before calling. Example: angle pi/2 about (0, 0, 1) gives m00 = 0,
     * m01 = -1, m10 = 1, m11 = 0, m22 = 1, turning the x axis onto y.
     */
    protected final void setAxisAngle(final float angle, final float x, final float y, final float z) {

        final float cosAngle = (float) Math.cos(angle);

        final float sinAngle = (float) Math.sin(angle);

        final float axisXsin = x * sinAngle;

        final float axisYsin = y * sinAngle;

        final float axisZsin = z * sinAngle;

        final float oneMinusCosAngle = 1.0f - cosAngle;

        final float xyCompound = x * y * oneMinusCosAngle;

        final float yzCompound = y * z * oneMinusCosAngle;

        final float zxCompound = z * x * oneMinusCosAngle;

        this.m00 = (x * x * oneMinusCosAngle) + cosAngle;

        this.m01 = xyCompound - axisZsin;

        this.m02 = zxCompound + axisYsin;

        this.m10 = xyCompound + axisZsin;

        this.m11 = (y * y * oneMinusCosAngle) + cosAngle;

        this.m12 = yzCompound - axisXsin;

        this.m20 = zxCompound - axisYsin;

        this.m21 = yzCompound + axisXsin;

        this.m22 = (z * z * oneMinusCosAngle) + cosAngle;

    }

    /**
     * Points the basis from position toward targetPoint; position only fixes the direction,
     * because mixVectors zeroes the translation.
     */
    @Override

    public final void mixAll(final VecF3D position, final VecF3D targetPoint, final VecF3D upVector) {

        final VecF3D subVec = tempVecD;

        subVec.setDifference(targetPoint, position);

        this.mixVectors(subVec, upVector);

        this.flags = 4;

    }

    /**
     * Expects a unit quaternion (x, y, z, w) and writes only the 3x3 block. Example: (0, 0,
     * 0.7071, 0.7071) gives zz = 1 and zw = 1, so m00 = 0, m01 = -1, m10 = 1: a quarter turn about
     * z.
     */
    protected final void setQuaternion(final float xf, final float yf, final float zf, final float wf) {

        final float x2 = xf * 2.0f;

        final float xx = xf * x2;

        final float y2 = yf * 2.0f;

        final float yy = y2 * yf;

        final float z2 = 2.0f * zf;

        final float zz = z2 * zf;

        final float xy = yf * x2;

        final float xz = x2 * zf;

        final float xw = x2 * wf;

        final float yz = zf * y2;

        final float yw = y2 * wf;

        final float zw = z2 * wf;

        this.m00 = 1.0f - (yy + zz);

        this.m01 = xy - zw;

        this.m02 = xz + yw;

        this.m10 = xy + zw;

        this.m11 = 1.0f - (zz + xx);

        this.m12 = yz - xw;

        this.m20 = xz - yw;

        this.m21 = yz + xw;

        this.m22 = 1.0f - (xx + yy);

    }

    /**
     * Writes only the 3x3 block. cy/sy come from roll and cr/sr from yaw; zero angles skip the
     * trig calls. The pitch == 0 branch is the general formula with cp = 1 and sp = 0 substituted,
     * e.g. m00 = sy*0*sr + cy*cr = cy*cr. getEulerAngles recovers these angles from m12, m02/m22
     * and m10/m11.
     */
    protected final void setEulerAngles(final float yaw, final float pitch, final float roll) {

        final float cy = roll == 0 ? 1 : (float) Math.cos(roll);

        final float sy = roll == 0 ? 0 : (float) Math.sin(roll);

        final float cr = yaw == 0 ? 1 : (float) Math.cos(yaw);

        final float sr = yaw == 0 ? 0 : (float) Math.sin(yaw);

        if (pitch == 0) {

            this.m00 = cy * cr;

            this.m01 = -cy * sr;

            this.m02 = sy;

            this.m10 = sr;

            this.m11 = cr;

            this.m12 = 0;

            this.m20 = -sy * cr;

            this.m21 = sy * sr;

            this.m22 = cy;

        } else {

            final float cp = (float) Math.cos(pitch);

            final float sp = (float) Math.sin(pitch);

            final float sysp = sy * sp;

            this.m00 = sysp * sr + cy * cr;

            this.m01 = sysp * cr - cy * sr;

            this.m02 = sy * cp;

            this.m10 = cp * sr;

            this.m11 = cp * cr;

            this.m12 = -sp;

            final float spcy = sp * cy;

            this.m20 = spcy * sr - sy * cr;

            this.m21 = spcy * cr + sy * sr;

            this.m22 = cy * cp;

        }

    }

    /**
     * Builds scale-then-rotation plus translation. With rotMask bit 4 set, kind 0 reads values as
     * quaternion x, y, z, w, kind 1 as Euler [pitch, roll, yaw], and any other kind as [angle,
     * axisX, axisY, axisZ].
     */
    @Override

    public final void setAll(final float sx, final float sy, final float sz, final float[] values, final int kind, final float tx, final float ty, final float tz, final int rotMask) {

        // The perspective row is reset first because the final flags keep only bits 1, 2 and 4,
        // and a leftover row would otherwise be ignored by code trusting the flags.
        if ((this.flags & 8) != 0) {

            this.clearPerspective();

        }

        if ((rotMask & 4) == 0) {

            this.clearVector();

        } else if (kind == 0) {

            this.setQuaternion(values[0], values[1], values[2], values[3]);

        } else if (kind == 1) {

            this.setEulerAngles(values[2], values[0], values[1]);

        } else {

            this.setAxisAngle(values[0], values[1], values[2], values[3]);

        }

        // Multiplying each column by its scale applies scale before rotation (M = R * S). Example:
        // a quarter turn about z with sx 2 gives m10 = 2, so the x axis maps to (0, 2, 0).
        if ((rotMask & 2) != 0) {

            this.m00 *= sx;

            this.m10 *= sx;

            this.m20 *= sx;

            this.m01 *= sy;

            this.m11 *= sy;

            this.m21 *= sy;

            this.m02 *= sz;

            this.m12 *= sz;

            this.m22 *= sz;

        }

        // Translation is always written; whether it counts is decided by bit 1 of rotMask.
        this.tx = tx;

        this.ty = ty;

        this.tz = tz;

        this.flags = (short) (rotMask & 7);

    }

    /**
     * kind 0 reads a quaternion; any other kind reads Euler angles [pitch, roll, yaw]. Axis-angle
     * is not offered here. The result flags are 5: translation and rotation, with no scale.
     */
    public final void setRotationTranslation(final float[] values, final int kind, final float tx, final float ty, final float tz) {

        if ((this.flags & 8) != 0) {

            this.clearPerspective();

        }

        if (kind == 0) {

            this.setQuaternion(values[0], values[1], values[2], values[3]);

        } else {

            this.setEulerAngles(values[2], values[0], values[1]);

        }

        this.tx = tx;

        this.ty = ty;

        this.tz = tz;

        this.flags = 5;

    }

    /**
     * Writes only the diagonal, so it does not compose with an existing rotation; use
     * setScaleIdentity to get a pure scale.
     */
    @Override

    public void setScale3(final float sx, final float sy, final float sz) {

        this.m00 = sx;

        this.m11 = sy;

        this.m22 = sz;

        this.flags |= 2;

    }

    /**
     * A matrix whose flags are exactly 2 differs from identity only on the diagonal, so
     * overwriting the diagonal is enough; any other state is reset first.
     */
    public final void setScaleIdentity(final float sx, final float sy, final float sz) {

        if (this.flags != 2) {

            this.reset();

        }

        this.setScale3(sx, sy, sz);

    }

    /**
     * Axis 1 selects y and 2 selects z; any other value, including 0 and out-of-range ones,
     * selects x.
     */
    @Override

    public void setAxisScale(final int axis, final float f) {

        this.flags |= 2;

        switch (axis) {

            case 1:

                this.m11 = f;

                break;

            case 2:

                this.m22 = f;

                break;

            default:

                this.m00 = f;

        }

    }

    /**
     * Flags exactly 3 means only the diagonal and translation can be non-identity, and both are
     * overwritten here, so the reset is skipped.
     */
    public final void setScaleTranslate(final float sx, final float sy, final float sz, final float tx, final float ty, final float tz) {

        if (this.flags != 3) {

            this.reset();

        }

        this.m00 = sx;

        this.m11 = sy;

        this.m22 = sz;

        this.tx = tx;

        this.ty = ty;

        this.tz = tz;

        this.flags = 3;

    }

    /**
     * mode 0 ignores source and resets. Otherwise source is read row-major (16 floats) and mode
     * itself becomes the flags, so the caller must pass bits that match the data. For example,
     * mode 1 on data with a rotation makes transformVector skip the 3x3 block.
     */
    public final void loadFromArray(final float[] source, final int mode) {

        if (mode == 0) {

            this.reset();

        } else {

            this.m00 = source[0];

            this.m01 = source[1];

            this.m02 = source[2];

            this.tx = source[3];

            this.m10 = source[4];

            this.m11 = source[5];

            this.m12 = source[6];

            this.ty = source[7];

            this.m20 = source[8];

            this.m21 = source[9];

            this.m22 = source[10];

            this.tz = source[11];

            this.perspX = source[12];

            this.perspY = source[13];

            this.perspZ = source[14];

            this.perspW = source[15];

            this.flags = (short) mode;

        }

    }

    /**
     * Skips the reset when flags are exactly 1, because then only the translation, which is
     * overwritten next, differs from identity.
     */
    public final void setTranslationIdentity(final float tx, final float ty, final float tz) {

        if (this.flags != 1) {

            this.reset();

        }

        this.setTranslation(tx, ty, tz);

    }

    /**
     * Swaps the three off-diagonal pairs in place, keeping one value of each pair in locals first;
     * for a pure rotation the result is its inverse. Flags are not changed.
     */
    public void transposeRotation() {

        final float my = this.m01;

        final float mz = this.m02;

        final float bz = this.m12;

        this.m01 = this.m10;

        this.m02 = this.m20;

        this.m10 = my;

        this.m12 = this.m21;

        this.m20 = mz;

        this.m21 = bz;

    }

    /**
     * cache() returns this matrix, so applying a cache is a plain copy of another Matrix4.
     */
    @Override

    protected final void applyCache(final Matrix4 matrix) {

        this.copyFrom(matrix);

    }

    /**
     * Overwrites the translation rather than adding to it; translateBy is the additive form.
     */
    @Override

    public final void setTranslation(final float tx, final float ty, final float tz) {

        this.tx = tx;

        this.ty = ty;

        this.tz = tz;

        this.flags |= 1;

    }

    /**
     * Uses the same axis mapping as setAxisScale: 1 for y, 2 for z, anything else for x.
     */
    @Override

    public final void setTranslationAxis(final int axis, final float f) {

        this.flags |= 1;

        switch (axis) {

            case 1:

                this.ty = f;

                break;

            case 2:

                this.tz = f;

                break;

            default:

                this.tx = f;

        }

    }

    @Override

    public final void clearTranslation() {

        this.tx = this.ty = this.tz = 0;

        // Values are zeroed as well as the bit, so code that adds tx, ty, tz unconditionally
        // (visit, transformPoints) sees no shift.
        this.flags &= ~1;

    }

    @Override

    public final void setTranslationX(final float tx) {

        this.tx = tx;

        this.flags |= 1;

    }

    @Override

    public final void setTranslationY(final float ty) {

        this.ty = ty;

        this.flags |= 1;

    }

    /**
     * multiplyInto(p, a, b) stores b * a, so order 0 gives this * cache (cache applied to vectors
     * first) and any other order gives cache * this.
     */
    @Override

    protected final void composeCache(final int order, final Matrix4 cache) {

        if (order == 0) {

            multiplyInto(this, cache, this);

        } else {

            multiplyInto(this, this, cache);

        }

    }

    /**
     * Transforms a sphere; the bottom row is ignored. A rotation moves the centre through the full
     * 3x3 block, and a scale alone multiplies each coordinate by its diagonal entry. The radius
     * grows by the longest row length whenever the scale bit is set. Example: scale (2, 3, 1) maps
     * centre (1, 1, 1) to (2, 3, 1) and multiplies the radius by 3.
     */
    @Override

    public final void visit(final BoundingSphere sphere) {

        final short f = this.flags;

        if ((f & 4) != 0) {

            final float cx = sphere.centerX;

            final float cy = sphere.centerY;

            final float cz = sphere.centerZ;

            sphere.centerX = this.m00 * cx + this.m01 * cy + this.m02 * cz;

            sphere.centerY = this.m10 * cx + this.m11 * cy + this.m12 * cz;

            sphere.centerZ = this.m20 * cx + this.m21 * cy + this.m22 * cz;

            if ((f & 2) != 0) {

                sphere.radius *= this.getMaxAxisLength();

            }

        } else if ((f & 2) != 0) {

            sphere.centerX *= this.m00;

            sphere.centerY *= this.m11;

            sphere.centerZ *= this.m22;

            sphere.radius *= this.getMaxAxisLength();

        }

        // Translation is added whatever the flags say, relying on its components being zero when
        // no translation is set.
        sphere.centerX += this.tx;

        sphere.centerY += this.ty;

        sphere.centerZ += this.tz;

    }

    /**
     * Transforms 2D points in place using only the upper-left 2x2 entries and tx, ty. limit counts
     * points, not floats. Example: start 0, limit 3, stride 4 touches indices 0, 1, 4, 5, 8 and 9.
     * With translation off and neither rotation nor scale set, the values are left as they are.
     */
    @Override

    public final void transformStrided(final float[] values, int startIndex, final int limit, final int includeTranslate, final int stride) {

        final int endIndex = startIndex + (limit * stride);

        final short flags = this.flags;

        if (includeTranslate == 1) {

            final float tx = this.tx;

            final float ty = this.ty;

            if ((flags & 4) != 0) {

                final float m00 = this.m00;

                final float m10 = this.m10;

                final float m01 = this.m01;

                final float m11 = this.m11;

                // Both inputs are read before either is written, because the new y still needs the
                // old x.
                while (startIndex < endIndex) {

                    final int y = startIndex + 1;

                    final float sx = values[startIndex];

                    final float sy = values[y];

                    values[startIndex] = (m00 * sx) + (m01 * sy) + tx;

                    values[y] = (m10 * sx) + (m11 * sy) + ty;

                    startIndex += stride;

                }

            } else if ((flags & 2) != 0) {

                final float m00 = this.m00;

                final float m11 = this.m11;

                while (startIndex < endIndex) {

                    final int y = startIndex + 1;

                    values[startIndex] = (values[startIndex] * m00) + tx;

                    values[y] = (values[y] * m11) + ty;

                    startIndex += stride;

                }

            } else {

                while (startIndex < endIndex) {

                    values[startIndex] += tx;

                    values[startIndex + 1] += ty;

                    startIndex += stride;

                }

            }

        } else {

            if ((flags & 4) != 0) {

                final float m00 = this.m00;

                final float m10 = this.m10;

                final float m01 = this.m01;

                final float m11 = this.m11;

                while (startIndex < endIndex) {

                    final int y = startIndex + 1;

                    final float sx = values[startIndex];

                    final float sy = values[y];

                    values[startIndex] = (m00 * sx) + (m01 * sy);

                    values[y] = (m10 * sx) + (m11 * sy);

                    startIndex += stride;

                }

            } else if ((flags & 2) != 0) {

                final float m00 = this.m00;

                final float m11 = this.m11;

                while (startIndex < endIndex) {

                    final int y = startIndex + 1;

                    values[startIndex] *= m00;

                    values[y] *= m11;

                    startIndex += stride;

                }

            }

        }

    }

    @Override

    protected Matrix4 cache() {

        return this;

    }

    /**
     * status 1 treats the vector as a point and adds translation; any other status treats it as a
     * direction. The bottom row is ignored, so no perspective divide happens.
     */
    @Override

    public final void transformVector(final VecF3D vector, final int status) {

        final short flags = this.flags;

        if ((flags & 4) != 0) {

            final float vx = vector.x;

            final float vy = vector.y;

            final float vz = vector.z;

            vector.x = (vx * this.m00) + (vy * this.m01) + (vz * this.m02);

            vector.y = (vx * this.m10) + (vy * this.m11) + (vz * this.m12);

            vector.z = (vx * this.m20) + (vy * this.m21) + (vz * this.m22);

        } else if ((flags & 2) != 0) {

            vector.x *= this.m00;

            vector.y *= this.m11;

            vector.z *= this.m22;

        }

        if (status == 1) {

            vector.x += this.tx;

            vector.y += this.ty;

            vector.z += this.tz;

        }

    }

    /**
     * Index 0 is pitch, 1 roll and 2 yaw, as laid out by getEulerAngles; indices outside 0..2
     * throw.
     */
    @Override

    public float getComponent(final int element) {

        final float[] result = tempAngles;

        getEulerAngles(result);

        return result[element];

    }

    @Override

    public final void transformFloats(final float[] values, int index, final int length, final int translation, final int stride) {

        // Each of length points spans three floats starting at index, and index advances by
        // stride, so stride 3 reads packed xyz data.
        for (int i = 0; i < length; i++, index += stride) {

            final int x = index;

            final int y = index + 1;

            final int z = index + 2;

            final short flags = this.flags;

            if ((flags & 4) != 0) {

                final float vx = values[x];

                final float vy = values[y];

                final float vz = values[z];

                values[x] = (vx * this.m00) + (vy * this.m01) + (vz * this.m02);

                values[y] = (vx * this.m10) + (vy * this.m11) + (vz * this.m12);

                values[z] = (vx * this.m20) + (vy * this.m21) + (vz * this.m22);

            } else if ((flags & 2) != 0) {

                values[x] *= this.m00;

                values[y] *= this.m11;

                values[z] *= this.m22;

            }

            if (translation == 1) {

                values[x] += this.tx;

                values[y] += this.ty;

                values[z] += this.tz;

            }

        }

    }

    /**
     * Writes the rotation as angle (result[0]) and axis (result[1..3]).
     */

    @Override

    public final void getRowVector4(final float[] result) {

        // All nine entries are copied into locals first; the result is written as [angle, x, y,
        // z].
        final float m00 = this.m00;

        final float m01 = this.m01;

        final float m02 = this.m02;

        final float m10 = this.m10;

        final float m11 = this.m11;

        final float m12 = this.m12;

        final float m20 = this.m20;

        final float m21 = this.m21;

        final float m22 = this.m22;

        final float w;

        float x, y, z;

        // A nearly symmetric block means the sine part of the rotation has vanished, so the angle
        // is 0 or pi and the general formula below would divide by about zero.
        if ((Math.abs(m01 - m10) < 0.01f) && (Math.abs(m02 - m20) < 0.01f) && (Math.abs(m12 - m21) < 0.01f)) {

            if ((Math.abs(m01 + m10) < 0.1f) && (Math.abs(m02 + m20) < 0.1f) && (Math.abs(m12 + m21) < 0.1f)) {

                // A trace within 0.1 of 3 means the angle is about 0, so no axis is needed and the
                // call returns early.
                if (Math.abs(m00 + m11 + m22 - 3) < 0.1f) {

                    MathUtil.setIdentityQuat(result);

                    return;

                }

            }

            // At angle pi the block is 2aa^T - I, so (mii + 1) / 2 gives each squared axis
            // component and (mij + mji) / 4 gives each product. The largest component is taken by
            // square root and the others are divided by it. Example: a half turn about z has
            // diagonal (-1, -1, 1), giving zz = 1 and axis (0, 0, 1).
            w = (float) Math.PI;

            final float xx = (m00 + 1.0f) / 2.0f;

            final float yy = (m11 + 1.0f) / 2.0f;

            final float zz = (m22 + 1.0f) / 2.0f;

            final float xy = (m01 + m10) / 4.0f;

            final float xz = (m02 + m20) / 4.0f;

            final float yz = (m12 + m21) / 4.0f;

            if ((xx > yy) && (xx > zz)) 
            
            {
                 // If even the largest squared component is below 0.01, a fixed axis in the other
                 // two directions is used instead of dividing by a near-zero root.
                 if (xx < 0.01f) 
                 {
                    x = 0.0f;

                    y = 0.7071068f;

                    z = 0.7071068f;

                } 
                else 
                {

                    x = (float) Math.sqrt(xx);


                    y = (xy / x);

                    z = (xz / x);

                }

            } 
            else if (yy > zz) 
            {

                if (yy < 0.01f) 
                {

                    x = 0.7071068f;

                    y = 0.0f;

                    z = 0.7071068f;

                } 
                else
                {

                    y = (float) Math.sqrt(yy);

                    x = (xy / y);

                    z = (yz / y);

                }

            }
            else 
            {
                if (zz < 0.01f) 
                {
                    x = 0.7071068f;

                    y = 0.7071068f;

                    z = 0.0f;

                } 
                
                else 
                {
                    z = (float) Math.sqrt(zz);

                    x = (xz / z);

                    y = (yz / z);

                }

            }

        } 
        else 
        {
             // The skew-symmetric part gives the axis scaled by 2 sin(angle), and s is its length;
             // s is floored at 1 to avoid dividing by zero.
             float s = (float) Math.sqrt((m21 - m12) * (m21 - m12) + (m02 - m20) * (m02 - m20) + (m10 - m01) * (m10 - m01));

            if (Math.abs(s) < 0.001f) 
            {
                s = 1.0f;
            }

            // The angle comes from the trace, as cos(angle) = (trace - 1) / 2. Example: a quarter
            // turn about z has m01 = -1 and m10 = 1, so s = 2, the angle is acos(0) = pi/2 and the
            // axis is (0, 0, 1).
            w = (float) MathUtil.acos((m00 + m11 + m22 - 1.0f) / 2.0f);

            y = (m02 - m20) / s;

            z = (m10 - m01) / s;

            x = (m21 - m12) / s;

        }

        result[0] = w;

        result[1] = x;

        result[2] = y;

        result[3] = z;

    }

    /**
     * Multiplies by the entrywise absolute values of the block, which turns non-negative
     * half-extents of a box into half-extents of an axis-aligned box enclosing the transformed
     * box; translation is not applied.
     */
    @Override

    public final void applyToVector(final VecF3D vector) {

        final short flags = this.flags;

        if ((flags & 4) != 0) {

            final float vx = vector.x;

            final float vy = vector.y;

            final float vz = vector.z;

            vector.x = (Math.abs(this.m00) * vx) + (Math.abs(this.m01) * vy) + (Math.abs(this.m02) * vz);

            vector.y = (Math.abs(this.m10) * vx) + (Math.abs(this.m11) * vy) + (Math.abs(this.m12) * vz);

            vector.z = (Math.abs(this.m20) * vx) + (Math.abs(this.m21) * vy) + (Math.abs(this.m22) * vz);

        } else if ((flags & 2) != 0) {

            vector.x *= Math.abs(this.m00);

            vector.y *= Math.abs(this.m11);

            vector.z *= Math.abs(this.m22);

        }

    }

    @Override

    public final int decompose(final VecF3D scale, final float[] rotation, final VecF3D translation) {

        // Translation is copied out first, whatever the flags are.
        this.getTranslation(translation);

        if ((this.flags & 2) == 0) {

            scale.setOnes();

            if ((this.flags & 4) != 0) {

                this.getRowVector4(rotation);

                return 2;

            }

        } else {

            // Scale is measured as column lengths; the copy has each column divided by its length
            // (scaleBy order 0 scales columns), leaving a pure rotation for getRowVector4.
            // Example: columns of length 2 are each divided by 2. A zero-length column makes the
            // divisor infinite.
            final Matrix4 tempScale = tempMatrixC;

            this.getScale(scale);

            if ((this.flags & 4) != 0) {
                tempScale.copyFrom(this);

                tempScale.scaleBy(0, 1.0f / scale.x, 1.0f / scale.y, 1.0f / scale.z);

                tempScale.getRowVector4(rotation);

                return 2;

            }

        }

        // Reached only when the rotation bit is clear, with or without scale; every path returns
        // the same code.
        MathUtil.setIdentityQuat(rotation);

        return 2;

    }

    /**
     * Multiplies four-component points by the full matrix, with translation weighted by each
     * point's w, so w = 0 leaves directions unshifted. w is replaced only when the perspective bit
     * is set, and no divide by w is done.
     */
    @Override

    public final void transformPoints(final float[] array, int index, final int count, final int stride) {

        final boolean isPers = (this.flags & 8) != 0;

        for (int i = 0; i < count; i++, index += stride) {

            final int xi = index;

            final float _x = array[xi];

            final int yi = index + 1;

            final float _y = array[yi];

            final int zi = index + 2;

            final float _z = array[zi];

            final int wi = index + 3;

            final float _w = array[wi];

            array[xi] = (_x * this.m00) + (_y * this.m01) + (_z * this.m02) + (this.tx * _w);

            array[yi] = (_x * this.m10) + (_y * this.m11) + (_z * this.m12) + (this.ty * _w);

            array[zi] = (_x * this.m20) + (_y * this.m21) + (_z * this.m22) + (this.tz * _w);

            if (isPers) {

                array[wi] = (_x * this.perspX) + (_y * this.perspY) + (_z * this.perspZ) + (_w * this.perspW);

            }

        }

    }

    /**
     * Measures a row of the block (axis 0 is row 0, 1 is row 1, anything else row 2), whereas
     * getScale measures columns.
     */
    @Override

    public final float getScaleAxis(final int axis) {

        float x, y, z;

        switch (axis) {

            case 0:

                x = this.m00;

                y = this.m01;

                z = this.m02;

                break;

            case 1:

                x = this.m10;

                y = this.m11;

                z = this.m12;

                break;

            case 2:

            default:

                x = this.m20;

                y = this.m21;

                z = this.m22;

                break;

        }

        return VecF3D.length(x, y, z);

    }

    /**
     * mode 0 right-multiplies by a translation (M * T): the offset is taken in local space and
     * passed through the block, and perspW gains persp · t. Example: with a quarter turn about z,
     * t = (1, 0, 0) adds m00 = 0 to tx and m10 = 1 to ty, a move along world y.
     */
    @Override

    public final void translateBy(final int mode, final float tx, final float ty, final float tz) {

        if (mode == 0) {

            final short f = this.flags;

            if ((f & 4) != 0) {

                this.tx += (tx * this.m00) + (ty * this.m01) + (tz * this.m02);

                this.ty += (tx * this.m10) + (ty * this.m11) + (tz * this.m12);

                this.tz += (tx * this.m20) + (ty * this.m21) + (tz * this.m22);

            } else if ((f & 2) != 0) {

                this.tx += (tx * this.m00);

                this.ty += (ty * this.m11);

                this.tz += (tz * this.m22);

            } else {

                this.tx += tx;

                this.ty += ty;

                this.tz += tz;

            }

            if ((f & 8) != 0) {

                final float W = (tx * this.perspX) + (ty * this.perspY) + (tz * this.perspZ);

                this.perspW += W;

            }

        } else {

            if ((this.flags & 8) != 0) {

                final float m00 = this.m00;

                final float m01 = this.m01;

                final float m02 = this.m02;

                final float m10 = this.m10;

                final float m11 = this.m11;

                final float m12 = this.m12;

                final float m20 = this.m20;

                final float m21 = this.m21;

                final float m22 = this.m22;

                final float tx1 = this.tx;

                final float ty1 = this.ty;

                final float tz1 = this.tz;

                final float perspX1 = this.perspX;

                final float perspY1 = this.perspY;

                final float perspZ1 = this.perspZ;

                final float perspW1 = this.perspW;

                this.m00 = m00 + (tx * perspX1);

                this.m01 = m01 + (tx * perspY1);

                this.m02 = m02 + (tx * perspZ1);

                this.tx = tx1 + (tx * perspW1);

                this.m10 = m10 + (ty * perspX1);

                this.m11 = m11 + (ty * perspY1);

                this.m12 = m12 + (ty * perspZ1);

                this.ty = ty1 + (ty * perspW1);

                this.m20 = m20 + (perspX1 * tz);

                this.m21 = m21 + (perspY1 * tz);

                this.m22 = m22 + (perspZ1 * tz);

                this.tz = tz1 + (tz * perspW1);

            } else {

                this.tx += tx;

                this.ty += ty;

                this.tz += tz;

            }

        }

        this.flags |= 1;

    }

    /**
     * Column lengths: for R * S built by setAll these equal the scale factors, e.g. sx 2 gives
     * scale.x 2.
     */
    @Override

    public void getScale(final VecF3D scale) {

        scale.x = VecF3D.length(this.m00, this.m10, this.m20);

        scale.y = VecF3D.length(this.m01, this.m11, this.m21);

        scale.z = VecF3D.length(this.m02, this.m12, this.m22);

    }

    /**
     * Borrows a temporary from VecF3D and pops it after copying, so each getTemp is matched by
     * exactly one popTemp.
     */
    @Override

    public final void getScaleArray(final float[] scaleVector) {

        final VecF3D temp = VecF3D.getTemp();

        this.getScale(temp);

        temp.toArray(scaleVector);

        VecF3D.popTemp();

    }

    /**
     * Row-major index 0..15, matching loadFromArray and getMatrix order 0; any index outside 1..15
     * returns m00.
     */
    @Override

    public final float getElement(final int element) {

        float e00;

        switch (element) {

            case 1:

                e00 = this.m01;

                break;

            case 2:

                e00 = this.m02;

                break;

            case 3:

                e00 = this.tx;

                break;

            case 4:

                e00 = this.m10;

                break;

            case 5:

                e00 = this.m11;

                break;

            case 6:

                e00 = this.m12;

                break;

            case 7:

                e00 = this.ty;

                break;

            case 8:

                e00 = this.m20;

                break;

            case 9:

                e00 = this.m21;

                break;

            case 10:

                e00 = this.m22;

                break;

            case 11:

                e00 = this.tz;

                break;

            case 12:

                e00 = this.perspX;

                break;

            case 13:

                e00 = this.perspY;

                break;

            case 14:

                e00 = this.perspZ;

                break;

            case 15:

                e00 = this.perspW;

                break;

            case 0:

            default:

                e00 = this.m00;

                break;

        }

        return e00;

    }

    /**
     * Length of the longer of the first two rows.
     */

    @Override

    public final float getMaxScale() {

        // Compares squared lengths, so only one square root is taken.
        float max = (this.m00 * this.m00) + (this.m01 * this.m01) + (this.m02 * this.m02);

        final float r10 = (this.m10 * this.m10) + (this.m11 * this.m11) + (this.m12 * this.m12);

        if (!(max > r10)) {

            max = r10;

        }

        // A squared length within 0.00001 of 1 snaps to exactly 1 and skips the square root, e.g.
        // 1.000005 gives 1.
        if (Math.abs(max - 1) < 0.00001f) {

            max = 1;

        } else {

            max = (float) Math.sqrt(max);

        }

        return max;

    }

    /**
     * An identity (flags 0) is its own transpose, so nothing is done.
     */
    @Override

    public final void transpose() {

        if (this.flags != 0) {

            if ((this.flags & 4) != 0) {

                this.transposeRotation();

            }

            final short f = this.flags;

            // Mask 9 covers translation and perspective; the translation column swaps with the
            // first three entries of the bottom row, while perspW and the diagonal stay in place.
            if ((f & 9) != 0) {

                final float mx = this.tx;

                final float my = this.ty;

                final float mz = this.tz;

                this.tx = this.perspX;

                this.ty = this.perspY;

                this.tz = this.perspZ;

                this.perspX = mx;

                this.perspY = my;

                this.perspZ = mz;

            }

            // Old bits are kept and whatever the inherited getType reports is added; no bit is
            // cleared.
            this.flags = (short) (f | this.getType());

        }

    }

    /**
     * Only the diagonal is compared, e.g. diagonal (2, 2, 2) returns 2; Float.MAX_VALUE marks a
     * non-uniform diagonal.
     */
    @Override

    public final float getScaleIfUniform() {

        if ((this.m00 == this.m11) && (this.m11 == this.m22)) {

            return this.m00;

        } else {

            return Float.MAX_VALUE;

        }

    }

    /**
     * Replaces the matrix with a pure axis-angle rotation. A zero angle resets to identity. A
     * zero-length axis with a non-zero angle divides by zero.
     */
    @Override

    public final void setCorners(final float angle, final float x, final float y, final float z) {

        if (angle != 0) {

            float X = x;

            float Y = y;

            float Z = z;

            final float length = VecF3D.length(X, Y, Z);

            // Normalising only when the length is not exactly 1 skips three divisions for axes
            // that are already unit.
            if (length != 1) {

                X /= length;

                Y /= length;

                Z /= length;

            }

            this.setAxisAngle(angle, X, Y, Z);

            if ((this.flags & 1) != 0) {

                this.setTranslation(0, 0, 0);

            }

            if ((this.flags & 8) != 0) {

                this.clearPerspective();

            }

            this.flags = 4;

        } else {

            this.reset();

        }

    }

    @Override

    public final Transform obtainScratch(final int index) {

        return obtain(index);

    }

    /**
     * Stores m2 * m1 in product, so vectors get m1 first and then m2. Shortcuts: both identity
     * gives identity; one identity copies the other; both pure translation adds them; one pure
     * translation copies the other and calls translateBy. Example: m1 a translation (1, 0, 0), m2
     * a scale 2 gives tx = 2, so the origin lands at (2, 0, 0).
     */
    public static final void multiplyInto(final Matrix4 product, final Matrix4 m1, final Matrix4 m2) {

        final int typeCombination = m2.flags | m1.flags;

        if (typeCombination == 0) {

            // When product is one of the inputs it already holds the identity, so the reset is
            // skipped.
            if ((product != m2) && (product != m1)) {

                product.reset();

            }

        } else if (m2.flags == 0) {

            if (product != m1) {

                product.copyFrom(m1);

            }

        } else if (m1.flags == 0) {

            if (product != m2) {

                product.copyFrom(m2);

            }

        } else if (typeCombination == 1) {

            if (product != m2) {

                product.copyFrom(m2);

            }

            product.tx = m2.tx + m1.tx;

            product.ty = m2.ty + m1.ty;

            product.tz = m2.tz + m1.tz;

        } else if (m2.flags == 1) {

            // The translation is read into locals before copyFrom because product may be m2, and
            // copying m1 over it would lose these values.
            final float tx = m2.tx;

            final float ty = m2.ty;

            final float tz = m2.tz;

            if (product != m1) {

                product.copyFrom(m1);

            }

            // Mode 1 left-multiplies, giving T2 * m1.
            product.translateBy(1, tx, ty, tz);

        } else if ((m1.flags == 1)) {

            final float tx = m1.tx;

            final float ty = m1.ty;

            final float tz = m1.tz;

            if (product != m2) {

                product.copyFrom(m2);

            }

            // Mode 0 right-multiplies, giving m2 * T1, so m1's offset passes through m2's block.
            product.translateBy(0, tx, ty, tz);

        } else {

            product.multiplyMatrices(m2, m1);

        }

    }

    /**
     * Returns the slot's matrix as its last user left it, not reset; callers must release in
     * reverse order of obtaining, since the index is a stack pointer.
     */
    public static Matrix4 obtain(final int index) {

        if (pool[poolIndex] == null) {

            pool[poolIndex] = new Matrix4();

        }

        return pool[poolIndex++];

    }

    /**
     * Ignores oldIndex and pops the most recent slot, so releases must mirror obtains in LIFO
     * order.
     */
    public static void returnToPool(final int oldIndex) {

        poolIndex--;

    }

    /**
     * With the perspective bit set this is a full 4x4 cofactor expansion; otherwise the bottom row
     * is taken as (0, 0, 0, 1) and only the 3x3 determinant is computed. Example: scale (2, 3, 4)
     * gives 24.
     */
    public final float determinant() {

        float det;

        if ((this.flags & 8) != 0) {

            final float c00 = this.m00;

            final float c01 = this.m01;

            final float c02 = this.m02;

            final float c03 = this.tx;

            final float c10 = this.m10;

            final float c11 = this.m11;

            final float c12 = this.m12;

            final float c13 = this.ty;

            final float c20 = this.m20;

            final float c21 = this.m21;

            final float c22 = this.m22;

            final float c23 = this.tz;

            final float c30 = this.perspX;

            final float c31 = this.perspY;

            final float c32 = this.perspZ;

            final float c33 = this.perspW;

            det = (c03 * c12 * c21 * c30) - (c02 * c13 * c21 * c30) - (c03 * c11 * c22 * c30) + (c01 * c13 * c22 * c30) + (c02 * c11 * c23 * c30) - (c01 * c12 * c23 * c30)
                    - (c03 * c12 * c20 * c31) + (c02 * c13 * c20 * c31) + (c03 * c10 * c22 * c31) - (c00 * c13 * c22 * c31) - (c02 * c10 * c23 * c31) + (c00 * c12 * c23 * c31)
                    + (c03 * c11 * c20 * c32) - (c01 * c13 * c20 * c32) - (c03 * c10 * c21 * c32) + (c13 * c00 * c21 * c32) + (c01 * c10 * c23 * c32) - (c00 * c11 * c23 * c32)
                    - (c02 * c11 * c20 * c33) + (c01 * c12 * c20 * c33) + (c02 * c10 * c21 * c33) - (c12 * c00 * c21 * c33) - (c01 * c10 * c22 * c33) + (c00 * c11 * c22 * c33);

        } else {

            final float m02 = this.m02;

            final float m11 = this.m11;

            final float m20 = this.m20;

            final float m01 = this.m01;

            final float m12 = this.m12;

            final float m10 = this.m10;

            final float m21 = this.m21;

            final float m00 = this.m00;

            final float m22 = this.m22;

            det = -(m02 * m11 * m20) + (m01 * m12 * m20) + (m02 * m10 * m21) - (m00 * m12 * m21) - (m01 * m10 * m22) + (m00 * m11 * m22);

        }

        return det;

    }

    /**
     * Reduces to -m00 / distance; m11 must be non-zero. Example: setPerspectiveFov with fov pi/2
     * and aspect 2 gives m00 = 0.5, so distance 2 returns -0.25.
     */
    public final float computeFrustumX(final float distance) {

        return this.computeFrustumY(distance) * this.m00 / this.m11;

    }

    /**
     * order 0 writes row-major, the layout loadFromArray reads; any other order writes the
     * transpose (column-major), moving translation to indices 12..14 and the bottom row to 3, 7,
     * 11.
     */
    @Override

    public final void getMatrix(final float[] buffer, final int order) {

        final float f = this.m00;

        if (order == 0) {

            buffer[0] = f;

            buffer[1] = this.m01;

            buffer[2] = this.m02;

            buffer[4] = this.m10;

            buffer[5] = this.m11;

            buffer[6] = this.m12;

            buffer[8] = this.m20;

            buffer[9] = this.m21;

            buffer[10] = this.m22;

            buffer[3] = this.tx;

            buffer[7] = this.ty;

            buffer[11] = this.tz;

            buffer[12] = this.perspX;

            buffer[13] = this.perspY;

            buffer[14] = this.perspZ;

            buffer[15] = this.perspW;

        } else {

            buffer[0] = f;

            buffer[1] = this.m10;

            buffer[2] = this.m20;

            buffer[4] = this.m01;

            buffer[5] = this.m11;

            buffer[6] = this.m21;

            buffer[8] = this.m02;

            buffer[9] = this.m12;

            buffer[10] = this.m22;

            buffer[3] = this.perspX;

            buffer[7] = this.perspY;

            buffer[11] = this.perspZ;

            buffer[12] = this.tx;

            buffer[13] = this.ty;

            buffer[14] = this.tz;

            buffer[15] = this.perspW;

        }

    }

    /**
     * Depends only on m11; a zero distance gives an infinite or NaN result.
     */
    public final float computeFrustumY(final float distance) {

        return -this.m11 / distance;

    }

    /**
     * Axis 1 returns ty, 2 returns tz, anything else tx.
     */
    @Override

    public float getAxis(final int dim) {

        switch (dim) {

            case 1:

                return this.ty;

            case 2:

                return this.tz;

            default:

                return this.tx;

        }

    }

    /**
     * Writes [x, y, z, w] for a pure rotation (scale removed). xPos, yPos and zPos equal 4x², 4y²,
     * 4z², and the largest is rooted for stability. Example: a half turn about x has diagonal (1,
     * -1, -1), so xPos = 4, f = 4 and the result is (1, 0, 0, 0). If x and y do not lead and zPos
     * is tiny, the identity is written.
     */
    public final void toQuaternion(final float[] buffer) {

        final float xPos = this.m00 + 1 - this.m11 - this.m22;

        final float yPos = 1 - this.m00 + this.m11 - this.m22;

        final float zPos = 1 - this.m00 - this.m11 + this.m22;

        if (xPos >= yPos && xPos > zPos) {

            final float f = (float) Math.sqrt(xPos) * 2;

            buffer[0] = 1f / 4f * f;

            buffer[1] = (this.m01 + this.m10) / f;

            buffer[2] = (this.m02 + this.m20) / f;

            buffer[3] = (this.m21 - this.m12) / f;

        } else if (yPos > xPos && yPos > zPos) {

            final float f = (float) Math.sqrt(yPos) * 2;

            buffer[0] = (this.m01 + this.m10) / f;

            buffer[1] = 1f / 4f * f;

            buffer[2] = (this.m12 + this.m21) / f;

            buffer[3] = (this.m02 - this.m20) / f;

        } else if (zPos > 0.00001f) {

            final float f = (float) Math.sqrt(zPos) * 2;

            buffer[0] = (this.m02 + this.m20) / f;

            buffer[1] = (this.m12 + this.m21) / f;

            buffer[2] = 1f / 4f * f;

            buffer[3] = (this.m10 - this.m01) / f;

        } else {

            Quaternion.setIdentity(buffer);

        }

    }

    @Override

    public void getTranslation(final VecF3D vector) {

        vector.x = this.tx;

        vector.y = this.ty;

        vector.z = this.tz;

    }

    /**
     * Writes [pitch, roll, yaw], the same order setAll and setRotationTranslation read, and
     * inverts setEulerAngles: m12 = -sin(pitch), m02/m22 give roll and m10/m11 give yaw.
     */
    public void getEulerAngles(final float[] result) {

        if (-this.m12 > 0.998f) { // singularity at north pole

            // Near pitch ±pi/2 roll and yaw merge: m00 and -m20 reduce to cos and sin of (roll -
            // yaw), so yaw is fixed at 0 and the combined angle goes to roll.
            result[1] = (float) MathUtil.atan2(-this.m20, this.m00);

            result[0] = (float) Math.PI / 2;

            result[2] = 0;

        } else if (-this.m12 < -0.998) { // singularity at south pole

            result[1] = (float) MathUtil.atan2(-this.m20, this.m00);

            result[0] = (float) -Math.PI / 2;

            result[2] = 0;

        } else {

            result[1] = (float) MathUtil.atan2(this.m02, this.m22);

            result[0] = (float) MathUtil.asin(-this.m12);

            result[2] = (float) MathUtil.atan2(this.m10, this.m11);

        }

    }

    /**
     * major 0 extracts columns and any other value extracts rows; null outputs are skipped.
     * Vectors are normalised only when the scale bit is set.
     */
    public final void extractAxes(final VecF3D result0, final VecF3D result1, final VecF3D result2, final int major, final boolean normalize) {

        if (major == 0) {

            if (result0 != null) {

                result0.x = this.m00;

                result0.y = this.m10;

                result0.z = this.m20;

            }

            if (result1 != null) {

                result1.x = this.m01;

                result1.y = this.m11;

                result1.z = this.m21;

            }

            if (result2 != null) {

                result2.x = this.m02;

                result2.y = this.m12;

                result2.z = this.m22;

            }

        } else {

            if (result0 != null) {

                result0.x = this.m00;

                result0.y = this.m01;

                result0.z = this.m02;

            }

            if (result1 != null) {

                result1.x = this.m10;

                result1.y = this.m11;

                result1.z = this.m12;

            }

            if (result2 != null) {

                result2.x = this.m20;

                result2.y = this.m21;

                result2.z = this.m22;

            }

        }

        if (normalize && ((this.flags & 2) != 0)) {

            if (result0 != null) {

                result0.normalizeAndGetLength();

            }

            if (result1 != null) {

                result1.normalizeAndGetLength();

            }

            if (result2 != null) {

                result2.normalizeAndGetLength();

            }

        }

    }

    @Override

    public final void fillTranslation(final float[] array, final int start) {

        array[start + 0] = this.tx;

        array[start + 1] = this.ty;

        array[start + 2] = this.tz;

    }

    /**
     * Longest of the three rows, compared as squared lengths, with the same snap to 1 as
     * getMaxScale; visit uses it for the sphere radius. Example: squared rows 4, 9 and 1 give 3.
     */
    public final float getMaxAxisLength() {

        float max = (this.m00 * this.m00) + (this.m01 * this.m01) + (this.m02 * this.m02);

        final float r10 = (this.m10 * this.m10) + (this.m11 * this.m11) + (this.m12 * this.m12);

        final float r20 = (this.m20 * this.m20) + (this.m21 * this.m21) + (this.m22 * this.m22);

        if (!(max > r10)) {

            if (r10 > r20) {

                max = r10;

            } else {

                max = r20;

            }

        } else {

            if (!(max > r20)) {

                max = r20;

            }

        }

        if (Math.abs(max - 1) < 0.00001f) {

            max = 1;

        } else {

            max = (float) Math.sqrt(max);

        }

        return max;

    }

    @Override

    public final int getKind() {

        return 3;

    }

    @Override

    public final void invertInPlace() {

        // An identity is its own inverse, so it is left untouched.
        if (this.flags != 0) {

            this.invertFrom(this);

        }

    }

    /**
     * Mask 0xa covers scale and perspective. Without either, the rigid inverse is used and always
     * succeeds. Otherwise the adjugate is divided by the determinant, and an exactly zero
     * determinant returns false with this matrix unchanged. Every source entry is read into locals
     * before any write, which lets invertInPlace pass this as the source.
     */
    public boolean invertFrom(final Matrix4 matrix4) {

        if ((matrix4.flags & 0xa) == 0) {

            this.setFromRigidInverse(matrix4);

            return true;

        } else {

            final float det = matrix4.determinant();

            if (det == 0.0f) {

                return false;

            }

            if ((matrix4.flags & 8) != 0) {

                final float c00 = matrix4.m00;

                final float c01 = matrix4.m01;

                final float c02 = matrix4.m02;

                final float c03 = matrix4.tx;

                final float c10 = matrix4.m10;

                final float c11 = matrix4.m11;

                final float c12 = matrix4.m12;

                final float c13 = matrix4.ty;

                final float c20 = matrix4.m20;

                final float c21 = matrix4.m21;

                final float c22 = matrix4.m22;

                final float c23 = matrix4.tz;

                final float c30 = matrix4.perspX;

                final float c31 = matrix4.perspY;

                final float c32 = matrix4.perspZ;

                final float c33 = matrix4.perspW;

                this.m00 = (c12 * c23 * c31) - (c13 * c22 * c31) + (c13 * c21 * c32) - (c11 * c23 * c32) - (c12 * c21 * c33) + (c11 * c22 * c33);

                this.m01 = (c03 * c22 * c31) - (c02 * c23 * c31) - (c03 * c21 * c32) + (c01 * c23 * c32) + (c02 * c21 * c33) - (c01 * c22 * c33);

                this.m02 = (c02 * c13 * c31) - (c03 * c12 * c31) + (c03 * c11 * c32) - (c01 * c13 * c32) - (c02 * c11 * c33) + (c01 * c12 * c33);

                this.tx = (c03 * c12 * c21) - (c02 * c13 * c21) - (c03 * c11 * c22) + (c01 * c13 * c22) + (c02 * c11 * c23) - (c01 * c12 * c23);

                this.m10 = (c13 * c22 * c30) - (c12 * c23 * c30) - (c13 * c20 * c32) + (c10 * c23 * c32) + (c12 * c20 * c33) - (c10 * c22 * c33);

                this.m11 = (c02 * c23 * c30) - (c03 * c22 * c30) + (c03 * c20 * c32) - (c00 * c23 * c32) - (c02 * c20 * c33) + (c00 * c22 * c33);

                this.m12 = (c03 * c12 * c30) - (c02 * c13 * c30) - (c03 * c10 * c32) + (c00 * c13 * c32) + (c02 * c10 * c33) - (c00 * c12 * c33);

                this.ty = (c02 * c13 * c20) - (c03 * c12 * c20) + (c03 * c10 * c22) - (c00 * c13 * c22) - (c02 * c10 * c23) + (c00 * c12 * c23);

                this.m20 = (c11 * c23 * c30) - (c13 * c21 * c30) + (c13 * c20 * c31) - (c10 * c23 * c31) - (c11 * c20 * c33) + (c10 * c21 * c33);

                this.m21 = (c03 * c21 * c30) - (c01 * c23 * c30) - (c03 * c20 * c31) + (c00 * c23 * c31) + (c01 * c20 * c33) - (c00 * c21 * c33);

                this.m22 = (c01 * c13 * c30) - (c03 * c11 * c30) + (c03 * c10 * c31) - (c00 * c13 * c31) - (c01 * c10 * c33) + (c00 * c11 * c33);

                this.tz = (c03 * c11 * c20) - (c01 * c13 * c20) - (c03 * c10 * c21) + (c00 * c13 * c21) + (c01 * c10 * c23) - (c00 * c11 * c23);

                this.perspX = (c12 * c21 * c30) - (c11 * c22 * c30) - (c12 * c20 * c31) + (c10 * c22 * c31) + (c11 * c20 * c32) - (c10 * c21 * c32);

                this.perspY = (c01 * c22 * c30) - (c02 * c21 * c30) + (c02 * c20 * c31) - (c00 * c22 * c31) - (c01 * c20 * c32) + (c00 * c21 * c32);

                this.perspZ = (c02 * c11 * c30) - (c01 * c12 * c30) - (c02 * c10 * c31) + (c00 * c12 * c31) + (c01 * c10 * c32) - (c00 * c11 * c32);

                this.perspW = (c01 * c12 * c20) - (c02 * c11 * c20) + (c02 * c10 * c21) - (c00 * c12 * c21) - (c01 * c10 * c22) + (c00 * c11 * c22);

                this.flags = 15;

            } else {

                this.invertAffineFrom(matrix4);

            }

            // Division by det goes through scaleUniform, which also sets the scale bit. Example:
            // scale 2 on each axis has det 8, its adjugate diagonal is 4, and 4/8 gives 0.5.
            if (det != 1.0f) {

                this.scaleUniform(1.0f / det);

            }

            return true;

        }

    }

    /**
     * True only when row i holds nothing but a negative diagonal entry, e.g. a scale of (-1, 1, 1)
     * gives true for 0; an index outside 0..1 tests row 2.
     */
    @Override

    public final boolean isNegative(final int i) {

        switch (i) {

            case 0:

                return (this.m00 < 0) && (this.m01 == 0) && (this.m02 == 0);

            case 1:

                return (this.m10 == 0) && (this.m11 < 0) && (this.m12 == 0);

            case 2:

            default:

                return (this.m20 == 0) && (this.m21 == 0) && (this.m22 < 0);
        }

    }

    /**
     * Writes the adjugate of an affine matrix (no perspective); the caller
     * scales the result by the inverse determinant.
     */

    protected void invertAffineFrom(final Matrix4 matrix) {

        // All twelve source entries are read into locals first, so source and target may be the
        // same matrix.
        final float c00 = matrix.m00;

        final float c10 = matrix.m10;

        final float c20 = matrix.m20;

        final float c01 = matrix.m01;

        final float c11 = matrix.m11;

        final float c21 = matrix.m21;

        final float c02 = matrix.m02;

        final float c12 = matrix.m12;

        final float c22 = matrix.m22;

        final float c03 = matrix.tx;

        final float c13 = matrix.ty;

        final float c23 = matrix.tz;

        this.m00 = (-c12 * c21) + (c11 * c22);

        this.m01 = (c02 * c21) - (c01 * c22);

        this.m02 = (-c02 * c11) + (c01 * c12);

        this.m10 = (c12 * c20) - (c10 * c22);

        this.m11 = (-c02 * c20) + (c22 * c00);

        this.m12 = (c02 * c10) - (c00 * c12);

        this.m20 = (-c11 * c20) + (c10 * c21);

        this.m21 = (c01 * c20) - (c00 * c21);

        this.m22 = -(c01 * c10) + (c00 * c11);

        // Each translation entry is -(adjugate row · t), so after division by det it becomes
        // -(inverse * t), as an affine inverse needs.
        this.tx = (c12 * c21 * c03) - (c02 * c21 * c13) - (c11 * c22 * c03) + (c01 * c22 * c13) + (c02 * c11 * c23) - (c01 * c12 * c23);

        this.ty = (c02 * c20 * c13) - (c12 * c20 * c03) + (c10 * c22 * c03) - (c22 * c00 * c13) - (c02 * c10 * c23) + (c00 * c12 * c23);

        this.tz = (c11 * c20 * c03) - (c01 * c20 * c13) - (c10 * c21 * c03) + (c00 * c21 * c13) + (c01 * c10 * c23) - (c00 * c11 * c23);

        // Source flags are kept, since the adjugate has nonzero entries only where the source
        // does.
        this.flags = matrix.flags;

    }

    /**

     * Sets this to the inverse of a matrix without scale or perspective:

     * the transposed rotation and the negated, rotated translation.

     *

     * @param other   matrix to invert

     */

    protected void setFromRigidInverse(final Matrix4 other) {

        // Rotation entries are held in locals, so the transposed block and the translation can be
        // written even when other is this.
        final float m00 = other.m00;

        final float m01 = other.m01;

        final float m02 = other.m02;

        final float m10 = other.m10;

        final float m11 = other.m11;

        final float m12 = other.m12;

        final float m20 = other.m20;

        final float m21 = other.m21;

        final float m22 = other.m22;

        this.m00 = m00;

        this.m01 = m10;

        this.m02 = m20;

        this.m10 = m01;

        this.m11 = m11;

        this.m12 = m21;

        this.m20 = m02;

        this.m21 = m12;

        this.m22 = m22;

        final short flags = other.flags;

        if ((flags & 1) != 0) {

            final float x = other.tx;

            final float y = other.ty;

            final float z = other.tz;

            // Each entry is minus a column of the block dotted with t, i.e. -(Rᵀ t). Example: a
            // quarter turn about z with t = (1, 0, 0) gives inverse translation (0, 1, 0).
            this.tx = -((m00 * x) + (m10 * y) + (m20 * z));

            this.ty = -((m01 * x) + (m11 * y) + (m21 * z));

            this.tz = -((m02 * x) + (m12 * y) + (m22 * z));

        } else {

            this.tx = 0;

            this.ty = 0;

            this.tz = 0;

        }

        this.flags = flags;

    }

    @Override

    public Object copy() {

        // Returns a new instance holding the same values and flags.
        return new Matrix4(this);

    }

    @Override

    public final void releaseScratch(final int index) {

        // The index is passed on but the pool only pops its top slot.
        returnToPool(index);

    }

    /**
     * Sets this to m1 * m2, so vectors get m2 first. The 3x3 product comes first; translation is
     * m1's block times m2's translation, plus m1's translation. Example: m1 a scale 2 and m2 a
     * translation (1, 0, 0) give tx = 2 and flags 3.
     */
    public final void multiplyMatrices(final Matrix4 m1, final Matrix4 m2) {

        final float _00 = m1.m00;

        final float _10 = m1.m10;

        final float _20 = m1.m20;

        final float _01 = m1.m01;

        final float _11 = m1.m11;

        final float _21 = m1.m21;

        final float _02 = m1.m02;

        final float _12 = m1.m12;

        final float _22 = m1.m22;

        final float __00 = m2.m00;

        final float __10 = m2.m10;

        final float __20 = m2.m20;

        final float __01 = m2.m01;

        final float __11 = m2.m11;

        final float __21 = m2.m21;

        final float __02 = m2.m02;

        final float __12 = m2.m12;

        final float __22 = m2.m22;

        this.m00 = (_00 * __00) + (_01 * __10) + (_02 * __20);

        this.m01 = (_00 * __01) + (_01 * __11) + (_02 * __21);

        this.m02 = (_00 * __02) + (_01 * __12) + (_02 * __22);

        this.m10 = (_10 * __00) + (_11 * __10) + (_12 * __20);

        this.m11 = (_10 * __01) + (_11 * __11) + (_12 * __21);

        this.m12 = (_10 * __02) + (_11 * __12) + (_12 * __22);

        this.m20 = (_20 * __00) + (_21 * __10) + (_22 * __20);

        this.m21 = (_20 * __01) + (_21 * __11) + (_22 * __21);

        this.m22 = (_20 * __02) + (_21 * __12) + (_22 * __22);

        final float tx = m1.tx;

        final float ty = m1.ty;

        final float tz = m1.tz;

        final short flags2 = m2.flags;

        final boolean b = (flags2 & 1) != 0;

        float newTx;

        float newTy;

        float newTz;

        if (b) {

            final float bx = m2.tx;

            final float by = m2.ty;

            final float bz = m2.tz;

            newTy = (_10 * bx) + (_11 * by) + (_12 * bz) + 0.0f;

            newTz = (_20 * bx) + (by * _21) + (_22 * bz) + 0.0f;

            newTx = (_00 * bx) + (_01 * by) + (_02 * bz) + 0.0f;

        } else {

            newTx = 0.0f;

            newTy = 0.0f;

            newTz = 0.0f;

        }

        final short flags1 = m1.flags;

        final boolean pers = (flags1 & 8) != 0;

        // Bottom row of the product: m1's bottom row times m2's columns. m1's perspW term is added
        // here only when m2 has an identity bottom row; otherwise the branch below adds it.
        if (pers) {

            final float px = m1.perspX;

            final float py = m1.perspY;

            final float pz = m1.perspZ;

            this.perspX = (__00 * px) + (__10 * py) + (__20 * pz);

            this.perspY = (__01 * px) + (py * __11) + (__21 * pz);

            this.perspZ = (px * __02) + (py * __12) + (pz * __22);

            this.perspW = (b ? (px * m2.tx) + (py * m2.ty) + (pz * m2.tz) : 0.0f) + ((flags2 & 8) != 0 ? 0.0f : m1.perspW);

        }

        // With a perspective row in m2, m1's translation column times m2's bottom row feeds into
        // both the block and the new translation, and m1's w (1 when m1 has no perspective)
        // weights m2's bottom row.
        if ((flags2 & 8) != 0) {

            final float bpx = m2.perspX;

            final float bpy = m2.perspY;

            final float bpz = m2.perspZ;

            final float bpw = m2.perspW;

            if ((flags1 & 1) != 0) {

                this.m00 += tx * bpx;

                this.m01 += tx * bpy;

                this.m02 += tx * bpz;

                this.m10 += ty * bpx;

                this.m11 += ty * bpy;

                this.m12 += ty * bpz;

                this.m20 += tz * bpx;

                this.m21 += tz * bpy;

                this.m22 += tz * bpz;

                newTx += tx * bpw;

                newTy += ty * bpw;

                newTz += tz * bpw;

            }

            final float w;

            if (!pers) {

                this.perspX = 0.0f;

                this.perspY = 0.0f;

                this.perspZ = 0.0f;

                this.perspW = 0.0f;

                w = 1.0f;

            } else {

                w = m1.perspW;

            }

            if (w != 0.0f) {

                if (w == 1.0f) {

                    this.perspX += bpx;

                    this.perspY += bpy;

                    this.perspZ += bpz;

                    this.perspW += bpw;

                } else {

                    this.perspX += bpx * w;

                    this.perspY += bpy * w;

                    this.perspZ += bpz * w;

                    this.perspW += w * bpw;

                }

            }

        } else {

            // m2's bottom row is identity here, so m1's translation is added unchanged.
            newTx += tx;

            newTy += ty;

            newTz += tz;

            // A bottom row left over in this matrix is cleared when neither input has one, so it
            // cannot leak into the result.
            if ((this.flags & 8) != 0 && !pers) {

                this.clearPerspective();

            }

        }

        this.tx = newTx;

        this.ty = newTy;

        this.tz = newTz;

        // The result's flags are the union of both inputs' flags, which can overstate what is
        // non-identity but never drops a part.
        this.flags = (short) (m1.flags | m2.flags);

    }

    /**
     * Builds the rotation in the shared tempMatrixB; order 0 applies it before this matrix (this *
     * rotation) and any other order after it.
     */
    @Override

    public final void setRotation(final int order, final float angle, final float x, final float y, final float z) {

        final Matrix4 rotation = tempMatrixB;

        rotation.setCorners(angle, x, y, z);

        if (order == 0) {

            multiplyInto(this, rotation, this);

        } else {

            multiplyInto(this, this, rotation);

        }

        // The bit is forced on because multiplyInto can take a copy shortcut that keeps this
        // matrix's old flags.
        this.flags |= 4;

    }

    @Override

    public final void rotateEuler(final int order, final float yaw, final float pitch, final float roll) {

        final Matrix4 rotation = tempMatrixB;

        rotation.setEulerAngles(yaw, pitch, roll);

        // setEulerAngles leaves flags alone, so they are set here; otherwise tempMatrixB's flags
        // from its last use would steer multiplyInto's shortcuts.
        rotation.flags = 4;

        if (order == 0) {

            multiplyInto(this, rotation, this);

        } else {

            multiplyInto(this, this, rotation);

        }

        this.flags |= 4;

    }

    /**
     * Multiplies every entry that can be non-zero, including translation and the bottom row, which
     * is how invertFrom divides the adjugate by det. Off-diagonals are skipped when the rotation
     * bit is clear.
     */
    public final void scaleUniform(final float factor) {

        this.m00 *= factor;

        this.m11 *= factor;

        this.m22 *= factor;

        final short f = this.flags;

        if ((f & 4) != 0) {

            this.m01 *= factor;

            this.m02 *= factor;

            this.m10 *= factor;

            this.m12 *= factor;

            this.m20 *= factor;

            this.m21 *= factor;

        }

        if ((f & 1) != 0) {

            this.tx *= factor;

            this.ty *= factor;

            this.tz *= factor;

        }

        if ((f & 8) != 0) {

            this.perspX *= factor;

            this.perspY *= factor;

            this.perspZ *= factor;

            this.perspW *= factor;

        }

        this.flags = (short) (f | 2);

    }

    /**
     * Order 0 scales the columns (and the perspective row), any other order
     * scales the rows and the translation.
     */

    @Override

    public final void scaleBy(final int order, final float sx, final float sy, final float sz) {

        // Order 0 is M * S, a local-space scale. Example: on a quarter turn about z, sx 2 doubles
        // m10, so x maps to (0, 2, 0). Any other order is S * M, a world-space scale: sy 2 doubles
        // m01, so y maps to (-2, 0, 0). decompose uses order 0 with reciprocal scales to strip
        // scale.
        if (order == 0) {

            this.m00 *= sx;

            this.m11 *= sy;

            this.m22 *= sz;

            final short f = this.flags;

            if ((f & 4) != 0) {

                this.m01 *= sy;

                this.m02 *= sz;

                this.m10 *= sx;

                this.m12 *= sz;

                this.m20 *= sx;

                this.m21 *= sy;

            }

            if ((f & 8) != 0) {

                this.perspX *= sx;

                this.perspY *= sy;

                this.perspZ *= sz;

            }

        } else {

            this.m00 *= sx;

            this.m11 *= sy;

            this.m22 *= sz;

            final short f = this.flags;

            if ((f & 4) != 0) {

                this.m01 *= sx;

                this.m02 *= sx;

                this.m10 *= sy;

                this.m12 *= sy;

                this.m20 *= sz;

                this.m21 *= sz;

            }

            if ((f & 1) != 0) {

                this.tx *= sx;

                this.ty *= sy;

                this.tz *= sz;

            }

        }

        // The scale bit is set even for factors of 1, so flags may report a scale that is not
        // there.
        this.flags |= 2;

    }

}
