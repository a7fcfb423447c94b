/*
 * Static helpers for quaternions stored as four-float arrays in x, y, z, w order, read and written
 * in place in arrays the caller owns. create, copy and setIdentity supply or reset buffers.
 * fromAxisAngle and toAxisAngle convert to and from an angle-plus-axis form, and multiply composes
 * two rotations. normalize rescales to unit length through norm and computeNorm. slerp blends two
 * rotations given as loose components and writes the result into a target array at an offset.
 */
package math;

import app.geometry.VectorBase;
import app.math.MathUtil;

/**
 * An <code>XYZW</code> quaternion operations
 */
public class Quaternion extends VectorBase {
	/**
	 * Identity rotation: zero vector part and w of 1, the same values setIdentity writes.
	 */
	public static final float[] IDENTITY = new float[] { 0.0F, 0.0F, 0.0F, 1.0F };
	
	public static float[] create() {
		return new float[4];
	}
	
	/**
	 * Writes dst as angle, axisX, axisY, axisZ, with angle = 2·acos(w); src is normalized in
	 * place, but only when its w exceeds 1. Example: w = 0.7071 gives angle 2·0.7854 = 1.5708
	 * (90°) and sinHalfAngle 0.7071, so the axis is x, y, z divided by 0.7071.
	 */
	public static void toAxisAngle(float[] src, float[] dst) {
		if(src[3] > 1.0F)
			Quaternion.normalize(src);
		dst[0] = (float) (MathUtil.acos(src[3]) * 2.0);
		float sinHalfAngle = (float) Math.sqrt((double) ( 1.0F - src[3] * src[3]));
		// Near w = ±1 the rotation is almost zero and the axis is undefined, so a fixed X axis is
		// returned instead of dividing by a value near zero.
		if((double) sinHalfAngle < 0.001D) {
			dst[1] = (float) 1.0;
			dst[2] = 0.0F;
			dst[3] = 0.0F;
		}
		else {
			dst[1] = src[0] / sinHalfAngle;
			dst[2] = src[1] / sinHalfAngle;
			dst[3] = src[2] / sinHalfAngle;
		}
	}
	
	public static float computeNorm(float x, float y, float z, float w) {
		float squaredNorm;
		// An exact squared norm of 1 returns exactly 1 without a square root, which lets normalize
		// detect an already-unit quaternion by equality.
		if((squaredNorm = x * x + y * y + z * z + w * w) == 1.0F)
			return 1.0F;
		else
			return (float)Math.sqrt(squaredNorm);
	}
	
	public static float norm(float[] src) {
		return computeNorm(src[0], src[1], src[2], src[3]);
	}
	
	public static void multiply(float[] target, float[] a, float[] b) {
		// Components are copied into locals before writing, so target may be the same array as a
		// or b.
		float a_x = a[0];
		float a_y = a[1];
		float a_z = a[2];
		float a_w = a[3];
		float b_x = b[0];
		float b_y = b[1];
		float b_z = b[2];
		float b_w = b[3];
		
		// Hamilton product a·b with w stored last; applying the result equals applying b first,
		// then a.
		target[0] = a_x * b_w + a_y * b_z - a_z * b_y + a_w * b_x;
		target[1] = -a_x * b_z + a_y * b_w + a_z * b_x + a_w * b_y;
		target[2] = a_x * b_y - a_y * b_x + a_z * b_w + a_w * b_z;
		target[3] = -a_x * b_x - a_y * b_y - a_z * b_z + a_w * b_w;
	}
	
	public static void normalize(float[] src) {
		float factor;
		// A zero quaternion has norm 0, so the factor becomes infinity and every component becomes
		// NaN.
		if((factor = Quaternion.norm(src)) != 1.0F) {
			factor = 1.0F / factor;
			src[0] *= factor;
			src[1] *= factor;
			src[2] *= factor;
			src[3] *= factor;
		}
	}
	
	public static void copy(float[] dst, float[] src) {
		dst[0] = src[0];
		dst[1] = src[1];
		dst[2] = src[2];
		dst[3] = src[3];
	}
	
	/**
	 * @param angle in radians
	 */
	public static void fromAxisAngle(float[] dst, float angle, float axis_x, float axis_y, float axis_z) {
		// Quaternions use the half angle; the result is unit length only if the axis is. Example:
		// angle π gives sin = 1 and w = cos(π/2) ≈ 0.
		angle = angle / 2.0F;
		float sinHalfAngle = (float) Math.sin((double) angle);
		dst[0] = axis_x * sinHalfAngle;
		dst[1] = axis_y * sinHalfAngle;
		dst[2] = axis_z * sinHalfAngle;
		dst[3] = (float) Math.cos((double) angle);
	}
	
	public static void setIdentity(float[] src) {
		src[0] = 0.0F;
		src[1] = 0.0F;
		src[2] = 0.0F;
		src[3] = 1.0F;
	}
	
	/**
	 * @param offset index in target where the result is written
	 * @param ax x-coord of quaternion A
	 * @param ay y-coord of quaternion A
	 * @param az z-coord of quaternion A
	 * @param aw w-coord of quaternion A
	 * @param h parameter interpolating between quaternion A (0) and
	 * quaternion B (1)
	 */
	public static void slerp(float[] target, int offset,
			float ax, float ay, float az, float aw, float bx, float by, float bz, float bw, float h) {
		float cosOmega;
		// q and −q are the same rotation, so A is negated when the dot product is negative, making
		// the blend take the shorter arc.
		if((cosOmega = aw * bw + ax * bx + ay * by + az * bz) < 0.0F) {
			aw = -aw;
			ax = -ax;
			ay = -ay;
			az = -az;
			cosOmega = -cosOmega;
		}
		
		// A cosine of 1 or more (identical inputs, or rounding past 1) returns A as is and keeps
		// acos inside its domain.
		if(Math.abs(cosOmega) >= 1.0D) {
			target[offset+3] = aw;
			target[offset+0] = ax;
			target[offset+1] = ay;
			target[offset+2] = az;
		}
		else {
			float omega = (float)MathUtil.acos(cosOmega);
			float sinOmega = (float)Math.sqrt(1.0D - (double) (cosOmega * cosOmega));
			// After the flip the cosine is non-negative, so a tiny sine means the inputs are
			// nearly equal; the plain halfway average is used and h is ignored.
			if(Math.abs(sinOmega) < 0.001D) {
				target[offset+3] = aw * 0.5F + bw * 0.5F;
				target[offset+0] = ax * 0.5F + bx * 0.5F;
				target[offset+1] = ay * 0.5F + by * 0.5F;
				target[offset+2] = az * 0.5F + bz * 0.5F;
			}
			else {
				// Standard slerp weights. Example: h = 0 gives weightA = sin(ω)/sin(ω) = 1 and
				// weightB = 0, so the output is A.
				float weightA = (float)(Math.sin((1.0F - h) * omega) / (double) sinOmega);
				float weightB = (float)(Math.sin(omega * h) / (double) sinOmega);
				target[offset+3] = aw * weightA + bw * weightB;
				target[offset+0] = ax * weightA + bx * weightB;
				target[offset+1] = ay * weightA + by * weightB;
				target[offset+2] = az * weightA + bz * weightB;
			}
		}
	}
}
