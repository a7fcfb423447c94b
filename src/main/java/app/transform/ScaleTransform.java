/*
 * Stores one uniform scale factor on top of the inherited translation and applies it directly in
 * its loops as value * scale + offset, without building a matrix. Three-axis scale input is
 * reduced to its x component, and every per-axis getter answers with the single factor. setAll,
 * scaleBy and translateBy only ever add the translation (1) and scale (2) flags. Copies go through
 * copyFields, which pairs the inherited copyTranslation with the scale.
 */
package app.transform;

import app.math.MathUtil;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Transform made of a uniform scale factor and the translation of {@link TranslateTransform}.
 * The scale flag (2) marks the scale as set.
 */
public class ScaleTransform extends TranslateTransform {

  /** Uniform scale factor. */
  public float scale = 1f;

  public ScaleTransform () {
    super(2);
  }

  public ScaleTransform (ScaleTransform src) {
    super(src);
    scale = src.scale;
  }

  @Override
  protected void assignFrom (Transform src) {
    // The cast means src must be a ScaleTransform; any other Transform throws ClassCastException.
    copyFields ((ScaleTransform) src);
  }

  @Override
  public final void reset () {
    super.reset();
    scale = 1f;
  }

  @Override
  public void setAll (float sx, float sy, float sz, float[] rotate, int rotateLength,
    float tx, float ty, float tz, int mode) {
    // Only sx becomes the scale; rotate and rotateLength are ignored.
    setScale3(sx, sy, sz);
    translateX = tx;
    translateY = ty;
    translateZ = tz;
    // keep only the translation (1) and scale (2) flags
    flags |= (short) (mode & 3);
  }

  @Override
  public final void setScale3 (float sx, float sy, float sz) {
    scale = sx; // uniform scale only
    flags |= 2;
  }

  @Override
  public final void setUniformScale (float s) {
    scale = s;
    flags |= 2;
  }

  // --- apply -------------------------------------------------------------------------------

  @Override
  public final void transformPoints (float[] pts, int start, int count, int step) {
    // Only the fourth value of the first point is checked; when it is 0, no point is touched. Each
    // point's x, y and z are rewritten, and start then moves step - 2 further, so with step 4 the
    // points begin at 0, 4, 8.
    if (pts[start + 3] != 0f) { // w != 0: scale + translate
      int inc = step - 3 + 1;
      for (int i = 0; i < count; i++) {
        pts[start] = pts[start] * scale + translateX;
        start++;
        pts[start] = pts[start] * scale + translateY;
        start++;
        pts[start] = pts[start] * scale + translateZ;
        start += inc;
      }
    }
  }

  @Override
  public final void transformFloats (float[] v, int start, int count, int step, int stride) {
    // Acts only when step is 1, writing three consecutive values per item; the next item begins
    // stride values after the previous one, e.g. stride 3 gives 0, 3, 6.
    if (step == 1) {
      int inc = stride - 3 + 1;
      for (int i = 0; i < count; i++) {
        v[start] = v[start] * scale + translateX;
        start++;
        v[start] = v[start] * scale + translateY;
        start++;
        v[start] = v[start] * scale + translateZ;
        start += inc;
      }
    }
  }

  @Override
  public final void transformVector (VecF3D v, int leftSide) {
    // Any leftSide other than 1 leaves the vector unchanged.
    if (leftSide == 1) {
      v.multiplyAdd(scale, translateX, translateY, translateZ);
    }
  }

  @Override
  public final void transformStrided (float[] d, int o, int c, int size, int stride) {
    // Acts only when size is 1, writing x and y per item; the next item begins stride after the
    // previous one, e.g. stride 2 gives 0, 2, 4.
    if (size == 1) {
      int inc = stride - 2 + 1;
      for (int i = 0; i < c; i++) {
        d[o] = d[o] * scale + translateX;
        ++o;
        d[o] = d[o] * scale + translateY;
        o += inc;
      }
    }
  }

  // --- compose -----------------------------------------------------------------------------

  @Override
  public final void scaleBy (int side, float sx, float sy, float sz) {
    // Side 1 also scales the offset per axis, but the factor only takes sx: scale 2 with offset
    // (1, 1, 1) and scaleBy(1, 3, 5, 7) gives offset (3, 5, 7) and scale 6.
    if (side == 1) {
      translateX *= sx;
      translateY *= sy;
      translateZ *= sz;
    }
    scale *= sx;
    flags |= 2;
  }

  @Override
  public final void translateBy (int side, float tx, float ty, float tz) {
    // Side 0 scales the added offset first: with scale 2, translateBy(0, 1, 0, 0) adds 2 to x,
    // while other sides add 1.
    if (side == 0) {
      translateX += tx * scale;
      translateY += ty * scale;
      translateZ += tz * scale;
    }
    else {
      translateX += tx;
      translateY += ty;
      translateZ += tz;
    }
    flags |= 1;
  }

  // --- queries -----------------------------------------------------------------------------

  @Override
  public final void getMatrix (float[] m, int mode) {
    // Mode 0 puts scale on the diagonal and stores the raw offset in elements 3, 7, 11.
    // Otherwise scale goes on the diagonal and the raw offset in 12 to 14. With scale 2
    // and translateX 3, m[3] is 3 in mode 0 and m[12] is 3 otherwise. m needs 16 entries.
    if (mode == 0) {
      m[0] = scale;
      m[1] = 0;
      m[2] = 0;
      m[4] = 0;
      m[5] = scale;
      m[6] = 0;
      m[8] = 0;
      m[9] = 0;
      m[10] = scale;
      m[3] = translateX;
      m[7] = translateY;
      m[11] = translateZ;
      m[12] = 0;
      m[13] = 0;
      m[14] = 0;
      m[15] = 1;
    }
    else {
      m[0] = scale;
      m[1] = 0;
      m[2] = 0;
      m[4] = 0;
      m[5] = scale;
      m[6] = 0;
      m[8] = 0;
      m[9] = 0;
      m[10] = scale;
      m[3] = 0;
      m[7] = 0;
      m[11] = 0;
      m[12] = translateX;
      m[13] = translateY;
      m[14] = translateZ;
      m[15] = 1;
    }
  }

  @Override
  public float getScaleAxis (int axis) {
    return scale;
  }

  @Override
  public void getScale (VecF3D scale) {
    scale.setAll(this.scale);
  }

  @Override
  public final void getScaleArray (float[] scale) {
    scale[0] = scale[1] = scale[2] = this.scale;
  }

  @Override
  public final float getMaxScale () {
    return scale;
  }

  @Override
  public final float getScaleIfUniform () {
    // No flag check: the stored factor is returned as is, 1 after reset.
    return this.scale;
  }

  @Override
  public int getKind () {
    return 1;
  }

  @Override
  public final boolean isNegative (int axis) {
    // The axis is ignored, since one factor covers all three.
    return scale < 0;
  }

  @Override
  public final int decompose (VecF3D scale, float[] rotate, VecF3D translate) {
    scale.x = scale.y = scale.z = this.scale;
    // Rotation is reported as the identity quaternion, and the returned 2 is what applyTransform
    // passes on to setAll as the rotation kind.
    System.arraycopy(MathUtil.IDENTITY_QUAT, 0, rotate, 0, 4);
    translate.x = translateX;
    translate.y = translateY;
    translate.z = translateZ;
    return 2;
  }

  // --- copies ------------------------------------------------------------------------------

  protected void copyFields (ScaleTransform src) {
    super.copyTranslation(src);
    this.scale = src.scale;
  }

  @Override
  public Object copy () {
    return new ScaleTransform(this);
  }
}
