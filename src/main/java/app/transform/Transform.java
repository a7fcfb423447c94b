package app.transform;

import ads.sort.Copyable;
import app.geom3d.BoundingSphere;
import app.math.MathUtil;
import com.nornetor.jmes.math.vec.VecF3D;
import holder.TransformState;

/**
 * Base class of the transforms: holds scale, rotation and translation parts and applies them to
 * vectors and to arrays of coordinate values.
 */

public abstract class Transform implements Copyable {
  /**
   * Scratch objects shared by every instance. applyTransform, applyCache and composeWith overwrite
   * them, so their contents hold only until the next such call.
   */
  private static final VecF3D tmpA = new VecF3D();
  private static final VecF3D tmpB = new VecF3D();
  private static final float[] tmpV = new float[4];
  private static final float[] tmpS = new float[3];
  protected static final TransformState identityState = MathUtil.defaultCache;
  /**
   * getType returns the low four bits. Bit 0x10 lets applyTransform go through the cache matrix,
   * and CachedTransform adds 0x20.
   */
  protected final short kind;
  // bit 1: translation, bit 2: scale, bit 4: rotation
  protected short flags;

  public Transform (int kind) {
    this.kind = (short) kind;
  }

  public Transform (Transform other) {
    kind = other.kind;
    flags = other.flags;
  }

  /**
   * A null src yields null and a null result gets a fresh copy; otherwise result is reused and
   * filled in place. Callers must store the return value.
   */
  protected static Transform assignOrCopy (Transform result, Transform src) {
    Transform out;
    if (src == null) {
      out = null;
    }
    else {
      if (result == null) {
        result = (Transform) src.copy();
        out = result;
      }
      else {
        out = result;
        out.assignFrom(src);
      }
    }
    return out;
  }

  protected abstract void assignFrom (Transform src);

  /**
   * Reset to identity.
   */
  public abstract void reset ();

  public void setComponent (int i, float value) {
  }

  public void setVector4 (float x, float y, float z, float w) {
  }

  public void clearVector () {
  }

  public void mixVectors (VecF3D u, VecF3D v) {
  }

  public void mixAll (VecF3D u, VecF3D v, VecF3D s) {
  }

  public void blendVector4 (float c0, float c1, float c2, float c3) {
  }

  /**
   * Initialize the state.
   *
   * @param x scale x
   * @param y scale y
   * @param z scale z
   * @param rotate rotation values
   * @param rotateLength kind of the rotation values, as returned by decompose
   * @param tx translation x
   * @param ty translation y
   * @param tz translation z
   * @param mode flags of the parts that are set
   */
  public abstract void setAll (float x, float y, float z,
    float[] rotate, int rotateLength, float tx, float ty, float tz, int mode);

  public void setScale3 (float sx, float sy, float sz) {
  }

  public void setAxisScale (int i, float sf) {
  }

  public void setUniformScale (float s) {
    setScale3(s, s, s);
  }

  /**
   * z stays 1, so only x and y are scaled.
   */
  public final void setScaleXY (float scale) {
    setScale3(scale, scale, 1);
  }


  /**
   * Set the state from another tx state.
   *
   * @param other tx state to copy
   */
  public final void applyTransform (Transform other) {
    // An identity source resets this only when this is not already identity.
    if (other.flags == 0) {
      if (flags != 0) {
        reset();
      }
    }
    else {
      // Equal kinds copy fields directly, which lets assignFrom cast src to its own class.
      if (kind == other.kind) {
        assignFrom(other);
      }
      else if (((kind & other.kind) & 0x10) != 0) {
        // both kinds have bit 0x10: take the other's cache matrix
        applyCache(other.cache());
      }
      else {
        VecF3D scale = tmpB;
        float[] rotate = tmpV;
        VecF3D translate = tmpA;
        // The decompose return value goes to setAll as the rotation length, telling the receiver
        // how to read rotate.
        int mode = other.decompose(scale, rotate, translate);
        setAll(scale.x, scale.y, scale.z, rotate, mode, translate.x, translate.y, translate.z,
          other.flags);
      }
    }
  }

  /**
   * Rebuilds this state from the matrix parts, keeping the matrix flags.
   */
  protected void applyCache (Matrix4 cache) {
    VecF3D scale = tmpB;
    float[] rotate = tmpV;
    VecF3D translate = tmpA;
    int mode = cache.decompose(scale, rotate, translate);
    setAll(scale.x, scale.y, scale.z, rotate, mode, translate.x, translate.y, translate.z,
      cache.flags);
  }

  /**
   * Set the translate values.
   */
  public abstract void setTranslation (float x, float y, float z);

  public abstract void setTranslationAxis (int i, float value);

  public final void setTranslationVec (VecF3D v) {
    setTranslation(v.x, v.y, v.z);
  }

  public final void setTranslationArray (float[] value) {
    setTranslation(value[0], value[1], value[2]);
  }

  public abstract void clearTranslation ();

  /**
   * Set the x translate value.
   *
   * @param tx x offset
   */
  public abstract void setTranslationX (float tx);

  /**
   * Set the y translate value.
   *
   * @param ty y offset
   */
  public abstract void setTranslationY (float ty);

  public void composeWith (int side, Transform other) {
    // The local flags are the other transform's; an identity other changes nothing.
    short flags = other.flags;
    if (flags != 0) {
      // Any side other than 1 or 2 composes on side 0. Sides 0 and 2 apply translation, rotation,
      // then scale; side 1 applies them in reverse. Order matters: in ScaleTransform, translateBy
      // on side 0 multiplies the offset by the current scale, so the translation sees the scale as
      // it was before this call.
      if (side != 1) {
        if (side != 2) {
          if ((flags & 1) != 0) {
            VecF3D value = tmpA;
            other.getTranslation(value);
            translateBy(0, value.x, value.y, value.z);
          }
          if ((other.flags & 4) != 0) {
            float[] value = tmpV;
            other.getRowVector4(value);
            setRotation(0, value[0], value[1], value[2], value[3]);
          }
          if ((other.flags & 2) != 0) {
            VecF3D value = tmpB;
            other.getScale(value);
            scaleBy(0, value.x, value.y, value.z);
          }
        }
        else {
          if ((flags & 1) != 0) {
            VecF3D value = tmpA;
            other.getTranslation(value);
            translateBy(1, value.x, value.y, value.z);
          }
          if ((other.flags & 4) != 0) {
            float[] value = tmpV;
            other.getRowVector4(value);
            setRotation(1, value[0], value[1], value[2], value[3]);
          }
          if ((other.flags & 2) != 0) {
            VecF3D value = tmpB;
            other.getScale(value);
            scaleBy(1, value.x, value.y, value.z);
          }
        }
      }
      else {
        if ((flags & 2) != 0) {
          VecF3D value = tmpB;
          other.getScale(value);
          scaleBy(1, value.x, value.y, value.z);
        }
        if ((other.flags & 4) != 0) {
          float[] value = tmpV;
          other.getRowVector4(value);
          setRotation(1, value[0], value[1], value[2], value[3]);
        }
        if ((other.flags & 1) != 0) {
          VecF3D value = tmpA;
          other.getTranslation(value);
          translateBy(1, value.x, value.y, value.z);
        }
      }
    }
  }

  protected void composeCache (int side, Matrix4 cache) {
    VecF3D scale = tmpB;
    float[] rotate = tmpV;
    VecF3D translate = tmpA;
    cache.decompose(scale, rotate, translate);
    // Side 2 changes nothing here, unlike composeWith. Side 1 uses the reverse order: scale,
    // rotation, translation. The decompose return value is not used.
    if (side != 1) {
      if (side != 2) {
        if ((cache.flags & 1) != 0) {
          translateBy(0, translate.x, translate.y, translate.z);
        }
        if ((cache.flags & 4) != 0) {
          setRotation(0, rotate[0], rotate[1], rotate[2], rotate[3]);
        }
        if ((cache.flags & 2) != 0) {
          scaleBy(0, scale.x, scale.y, scale.z);
        }
      }
    }
    else {
      if ((cache.flags & 2) != 0) {
        scaleBy(1, scale.x, scale.y, scale.z);
      }
      if ((cache.flags & 4) != 0) {
        setRotation(1, rotate[0], rotate[1], rotate[2], rotate[3]);
      }
      if ((cache.flags & 1) != 0) {
        translateBy(1, translate.x, translate.y, translate.z);
      }
    }
  }

  public void visit (BoundingSphere visitor) {
  }

  /**
   * The base ignores kind and returns a plain copy.
   */
  public Transform copy (int kind) {
    return (Transform) copy();
  }

  public void transformStrided (float[] items, int start, int count, int dimensionality,
    int stride) {
  }

  /**
   * A kind with bit 0x10 must override this to return a matrix. The base returns null, and
   * applyCache would then call decompose on null.
   */
  protected Matrix4 cache () {
    return null;
  }

  /**
   * Multiply by a vector.
   *
   * @param vec VecF3D to multiply
   */
  public abstract void transformVector (VecF3D vec, int side);

  public float getComponent (int i) {
    return 0;
  }

  public abstract void transformFloats (float[] items, int start, int count, int dimensionality,
    int stride);

  /**
   * The default rotation is the identity; out needs 4 entries.
   */
  public void getRowVector4 (float[] out) {
    System.arraycopy(MathUtil.IDENTITY_QUAT, 0, out, 0, 4);
  }

  public void applyToVector (VecF3D v) {
  }

  public abstract int decompose (VecF3D scale, float[] rotate, VecF3D translate);

  public abstract void transformPoints (float[] fa, int index, int count, int stride);

  public abstract float getScaleAxis (int i);

  public abstract void translateBy (int side, float tx, float ty, float tz);

  public final void translateByVec (int side, VecF3D v) {
    translateBy(side, v.x, v.y, v.z);
  }

  /**
   * Get the scale factors.
   *
   * @param out Vec to write to
   */
  public abstract void getScale (VecF3D out);

  public abstract void getScaleArray (float[] out);

  public float getMaxScale () {
    return 1;
  }

  public float getScaleIfUniform () {
    return 1;
  }

  public abstract Transform obtainScratch (int i);

  /**
   * Returns the flags.
   */
  public final int getFlags () {
    return flags;
  }

  public final int getType () {
    // Higher bits such as 0x10 and 0x20 are dropped.
    return kind & 0xf;
  }

  public abstract void getMatrix (float[] m, int side);

  public abstract float getAxis (int i);

  /**
   * Get a copy of the translation vector.
   *
   * @param out Vec to modify
   */
  public abstract void getTranslation (VecF3D out);

  public final void getTranslationArray (float[] out) {
    fillTranslation(out, 0);
  }

  public abstract void fillTranslation (float[] out, int start);

  public abstract int getKind ();

  public void invertInPlace () {
  }

  public boolean isNegative (int i) {
    return false;
  }

  /**
   * Returns true if the transform is an identity operation.
   */
  public final boolean isIdentity () {
    // Holds only while every setter keeps flags in step with the parts it changes.
    return flags == 0;
  }

  public abstract void releaseScratch (int side);

  public abstract void setRotation (int i, float s, float x, float y, float z);

  public abstract void rotateEuler (int i, float x, float y, float z);

  /**
   * Scale by the given components, on the given side.
   */
  public abstract void scaleBy (int i, float x, float y, float z);

}
