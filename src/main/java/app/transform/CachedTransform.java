/*
 * Holds translation, per-axis scale and an optional rotation value array as plain fields, and
 * rebuilds a Matrix4 from them only when needed. Each mutating method here bumps version, and
 * cache() compares it with cachedVersion before rebuilding. The rebuild picks its form from flags,
 * or from computeFlags when an overlay exists, and then multiplies in or copies the overlay.
 * Point, vector and matrix queries go through cache(), while the scale, translation, sign and
 * decompose getters read the fields directly and ignore the overlay. Subclasses supply
 * ensureValues to allocate the value array and getValueType to name its form.
 */
package app.transform;

import ads.util.ArrayOps;
import app.geom3d.BoundingSphere;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Transform that keeps its scale, rotation values and translation as state.
 * <p>
 * To apply the state, a cache matrix is rebuilt lazily when the state has changed, and combined
 * with the optional overlay transform.
 */
public abstract class CachedTransform extends Transform4 {
  protected static final Matrix4 sharedCache = new Matrix4();

  private static final VecF3D sharedVec = new VecF3D();
  private float tx, ty, tz;
  private float sx, sy, sz;
  /**
   * Allocated lazily by ensureValues; getValueType tells its form (0 quaternion, 1 Euler angles).
   */
  float[] values; //length varies by kind
  Matrix4 cache;
  protected Matrix4 overlay;
  short version;
  /**
   * Version the cache matrix was last built for; starting at -1 against version 0 makes the first
   * cache() call rebuild.
   */
  private short cachedVersion;

  public CachedTransform (int kind) {
    // Bit 0x20 is ORed into whatever kind a subclass passes.
    super(kind | 0x20);
    sx = 1;
    sy = 1;
    sz = 1;
    cache = new Matrix4();
    version = 0;
    cachedVersion = -1;
  }

  public CachedTransform (CachedTransform other) {
    super(other);
    // Here cache is still null, so assignOrCopy gives a fresh copy of the other cache; copyState
    // raises version from 0 to 1 while cachedVersion is 0, so the first cache() call rebuilds
    // anyway.
    copyState(other);
  }

  /**
   * Since the scale test is against zero, not one, the default unit scale also sets bit 2; bit 4
   * follows only whether values was ever allocated.
   */
  private int computeFlags () {
    int fl = !VecF3D.isZero(tx, ty, tz) ? 1 : 0;
    if (!VecF3D.isZero(sx, sy, sz)) {
      fl |= 2;
    }
    return values != null ? fl | 4 : fl;
  }

  public static int getValueCount () {
    return 4;
  }

  private void copyState (CachedTransform other) {
    // assignOrCopy reuses this object's matrix when present and yields null when the source has
    // none, so overlay can become null here.
    cache = (Matrix4) assignOrCopy(this.cache, other.cache);
    this.tx = other.tx;
    this.ty = other.ty;
    this.tz = other.tz;
    this.sx = other.sx;
    this.sy = other.sy;
    this.sz = other.sz;
    this.values = ArrayOps.copyFloats(other.values, values);
    this.overlay = (Matrix4) assignOrCopy(this.overlay, other.overlay);
    ++version;
  }

  // --- override -----------------------------------------------------------

  /**
   * Reset to identity.
   */
  @Override
  public void reset () {
    // values stays allocated, so with an overlay present computeFlags still reports bit 4 after a
    // reset.
    flags = 0;
    tx = ty = tz = 0;
    sx = sy = sz = 1;
    if (overlay != null) {
      overlay.reset();
    }
    ++version;
  }

  @Override
  public final void setComponent (int i, float value) {
    // i must be below the length of the value array.
    if (values == null) {
      ensureValues();
    }
    values[i] = value;
    flags |= 4;
    ++version;
  }

  @Override
  public void clearVector () {
    if (overlay == null || (overlay.flags & 1) == 0) {
      flags &= ~4;
    }
    ++version;
  }

  @Override
  public void setAll (float sx, float sy, float sz,
    float[] qr, int length, float tx, float ty, float tz, int flags) {
    this.sx = sx;
    this.sy = sy;
    this.sz = sz;
    // Without flag 4, any existing rotation is dropped. A length equal to getValueType copies
    // raw values, which must already be allocated. Length 2 reads four values through setVector4.
    // Other lengths keep the old values, though flag 4 is still set below.
    if ((flags & 4) == 0) {
      if ((this.flags & 4) != 0) {
        clearVector();
      }
    }
    else if (length == this.getValueType()) {
      System.arraycopy(qr, 0, this.values, 0, this.values.length);
    }
    else if (length == 2) {
      this.setVector4(qr[0], qr[1], qr[2], qr[3]);
    }
    this.tx = tx;
    this.ty = ty;
    this.tz = tz;
    // Bits are only added: a mode without bit 1 or 2 leaves earlier translation or scale bits set.
    this.flags |= (short) (flags & 7);
    ++version;
  }

  @Override
  public void setScale3 (float sx, float sy, float sz) {
    this.sx = sx;
    this.sy = sy;
    this.sz = sz;
    this.flags |= 2;
    ++version;
  }

  @Override
  public void setAxisScale (int i, float s) {
    this.flags |= 2;
    ++version;
    // Index 1 writes y, 2 writes z, and every other index, including out-of-range ones, writes x.
    switch (i) {
      case 1 -> this.sy = s;
      case 2 -> this.sz = s;
      default -> this.sx = s;
    }
  }

  @Override
  public void setTranslation (float tx, float ty, float tz) {
    this.tx = tx;
    this.ty = ty;
    this.tz = tz;
    this.flags |= 1;
    ++version;
  }

  @Override
  public final void setTranslationAxis (int i, float value) {
    this.flags |= 1;
    ++version;
    switch (i) {
      case 1 -> this.ty = value;
      case 2 -> this.tz = value;
      default -> this.tx = value;
    }
  }

  @Override
  public void clearTranslation () {
    // The translation bit survives while the overlay's flags carry bit 1, but the stored offsets
    // are zeroed either way.
    if (overlay == null || (overlay.flags & 1) == 0) {
      flags &= ~1;
    }
    tx = ty = tz = 0;
    ++version;
  }

  @Override
  public final void setTranslationX (float tx) {
    this.tx = tx;
    this.flags |= 1;
    ++version;
  }

  @Override
  public final void setTranslationY (float ty) {
    this.ty = ty;
    this.flags |= 1;
    ++version;
  }

  @Override
  public final void visit (BoundingSphere vistarget) {
    cache().visit(vistarget);
  }

  @Override
  public Transform copy (int kind) {
    if (kind == 1) {
      return cache().copy(1);
    }
    return (Transform) copy();
  }

  @Override
  public void transformStrided (float[] array, int offset, int count,
    int sizeInElements, int spacingInElements) {
    cache().transformStrided(array, offset, count, sizeInElements, spacingInElements);
  }

  @Override
  protected final Matrix4 cache () {
    if (version != cachedVersion) {
      cachedVersion = version;
      int cacheFlags = (overlay == null) ? flags :
        computeFlags(); // recomputed from the values when an overlay is set
      // Values 1 to 3 build plain scale or translation matrices, e.g. flags 3 with scale (2, 2, 2)
      // and offset (1, 0, 0) uses setScaleTranslate. Any other value, such as 5 for translation
      // plus rotation, takes the default branch, which calls setAll only when bit 2 is set.
      switch (cacheFlags) {
        case 2 -> cache.setScaleIdentity(sx, sy, sz);
        case 1 -> cache.setTranslationIdentity(tx, ty, tz);
        case 3 -> cache.setScaleTranslate(sx, sy, sz, tx, ty, tz);
        case 0 -> {
          // With an overlay, the reset is skipped because copyFrom below replaces the cache.
          if (overlay == null) {
            cache.reset();
          }
        }
        default -> {
          if ((cacheFlags & 2) == 0) {
            cache.setRotationTranslation(values, getValueType(), tx, ty, tz);
          }
          else {
            cache.setAll(sx, sy, sz, this.values, this.getValueType(), tx, ty, tz, this.flags);
          }
        }
      }
      // The overlay is applied on each rebuild; when no other bit is set, the cache becomes a
      // plain copy of it.
      if (overlay != null) {
        if (cacheFlags == 0) {
          cache.copyFrom(overlay);
        }
        else {
          Matrix4.multiplyInto(cache, overlay, cache);
        }
      }
    }
    return cache;
  }

  @Override
  public final void transformVector (VecF3D vec, int side) {
    cache().transformVector(vec, side);
  }

  @Override
  public final float getComponent (int index) {
    // Reads 0 for any index before values is allocated; afterwards an index past the array length
    // throws.
    return values == null ? 0f : values[index];
  }

  @Override
  public final void transformFloats (float[] array, int offset,
    int count, int sizeInElements, int spacingInElements) {
    cache().transformFloats(array, offset, count, sizeInElements, spacingInElements);
  }

  @Override
  public final void applyToVector (VecF3D vec) {
    cache().applyToVector(vec);
  }

  @Override
  public final int decompose (VecF3D scale, float[] rotate, VecF3D translate) {
    scale.x = sx;
    scale.y = sy;
    scale.z = sz;
    if (values != null) {
      System.arraycopy(values, 0, rotate, 0, Math.min(values.length, rotate.length));
    }
    translate.x = tx;
    translate.y = ty;
    translate.z = tz;
    return getValueType();
  }

  @Override
  public final void transformPoints (float[] array, int offset,
    int count, int spacingInElements) {
    cache().transformPoints(array, offset, count, spacingInElements);
  }

  @Override
  public float getScaleAxis (int index) {
    return switch (index) {
      case 0 -> sx;
      case 1 -> sy;
      default -> sz;
    };
  }

  @Override
  public void translateBy (int side, float tx, float ty, float tz) {
    // side is ignored: the offsets are added to the stored translation, and setTranslation sets
    // bit 1 and bumps version.
    setTranslation(this.tx + tx, this.ty + ty, this.tz + tz);
  }

  @Override
  public void getScale (VecF3D scale) {
    scale.x = sx;
    scale.y = sy;
    scale.z = sz;
  }

  @Override
  public void getScaleArray (float[] scale) {
    scale[0] = sx;
    scale[1] = sy;
    scale[2] = sz;
  }

  @Override
  public final float getElement (int index) {
    return cache().getElement(index);
  }

  @Override
  public final float getMaxScale () {
    // Compares signed values, so scale (-5, 1, 2) gives 2.
    return Math.max(this.sx, Math.max(this.sy, this.sz));
  }

  @Override
  public final float getScaleIfUniform () {
    // With bit 2 clear the answer is 1 whatever the fields hold; otherwise equal axes return sx,
    // and unequal ones such as (2, 2, 3) return Float.MAX_VALUE.
    if ((this.flags & 2) == 0) {
      return 1;
    }
    return (this.sx == this.sy && this.sy == this.sz)
      ? this.sx : Float.MAX_VALUE;
  }

  @Override
  public void setCorners (float c0, float c1, float c2, float c3) {
    // The overlay is cleared first because clearTranslation and resetScale keep their bits while
    // the overlay's flags report translation or scale.
    clearOverlay();
    clearTranslation();
    resetScale();
    setVector4(c0, c1, c2, c3);
  }

  @Override
  public Transform obtainScratch (int i) {
    // Uses the cache field directly, so the scratch comes from the matrix last built, without a
    // rebuild.
    return i == 1 ? this.cache.obtainScratch(0) : null;
  }

  // --- new public interface -----------------------------------------------

  protected abstract void ensureValues ();

  /**
   * Get the overlay transform.
   */
  public final Matrix4 getOverlay () {
    return this.overlay;
  }

  public final int getOverlayFlags () {
    return this.overlay == null ? 0 : this.overlay.flags;
  }

  @Override
  public final void getMatrix (float[] m, int mode) {
    this.cache().getMatrix(m, mode);
  }

  protected abstract int getValueType ();

  @Override
  public float getAxis (int i) {
    return i == 1 ? this.ty : (i == 2 ? this.tz : this.tx);
  }

  @Override
  public void getTranslation (VecF3D translation) {
    translation.x = this.tx;
    translation.y = this.ty;
    translation.z = this.tz;
  }

  /**
   * Set the overlay transform that the cache matrix is combined with; null values or a zero
   * length reset it.
   *
   * @param a overlay values
   * @param length value count, also added to the flags
   */
  public void setOverlay (float[] a, int length) {
    // Clearing keeps the overlay object allocated, so cache() still takes the computeFlags path
    // afterwards; each bit is dropped only when its fields show nothing, and bit 2 only when all
    // three scales are zero.
    if (a == null || length == 0) {
      if (this.overlay != null) {
        this.overlay.reset();
      }
      if (this.values == null) {
        this.flags &= ~4;
      }
      if (this.sx == 0 && this.sy == 0 && this.sz == 0) {
        this.flags &= ~2;
      }
      if (this.tx == 0 && this.ty == 0 && this.tz == 0) {
        this.flags &= ~1;
      }
    }
    else {
      if (this.overlay == null) {
        this.overlay = new Matrix4();
      }
      overlay.loadFromArray(a, length);
      // length is ORed in as bits, e.g. length 3 sets bits 1 and 2.
      this.flags |= (short) length;
    }
    ++version;
  }

  @Override
  public void fillTranslation (float[] out, int outOffset) {
    out[outOffset + 0] = tx;
    out[outOffset + 1] = ty;
    out[outOffset + 2] = tz;
  }

  public void clearOverlay () {
    setOverlay(null, 0);
  }

  protected void restoreFrom (CachedTransform other) {
    // flags is set first; copyState then copies the field state and bumps version so the next
    // cache() rebuilds.
    this.flags = other.flags;
    copyState(other);
  }

  @Override
  public final boolean isNegative (int i) {
    return i == 0 ? this.sx < 0 : (i == 1 ? this.sy < 0 : this.sz < 0);
  }

  public void resetScale () {
    // The scale bit survives while the overlay's flags carry bit 2, but the fields return to 1
    // either way.
    if (overlay == null || (overlay.flags & 2) == 0) {
      flags &= ~2;
    }
    sx = sy = sz = 1;
    ++version;
  }

  @Override
  public void releaseScratch (int mode) {
    if (mode == 1) {
      // Only mode 1 has an effect, and it hands back the cache field's scratch without rebuilding it.
      cache.releaseScratch(0);
    }
  }

  @Override
  public void scaleBy (int side, float sx, float sy, float sz) {
    // side is ignored and factors multiply per axis: scale (2, 1, 1) by (3, 3, 3) becomes (6, 3,
    // 3), with bit 2 set.
    setScale3(this.sx * sx, this.sy * sy, this.sz * sz);
  }
}
