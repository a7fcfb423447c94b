/*
 * Keeps an optional array of sprite children, a count of its non-null slots and an int of state
 * flags, and folds the children into evaluation, teardown, sort-key queries and equality. The
 * array is created on the first putChild, sized by the renderer's texture units. Every slot change
 * goes through putChild, which keeps childCount equal to the number of non-null slots. Subclasses
 * supply state updates, per-child state, rendering and the shader parameter setters that
 * resetParams and addChildAndReset build on.
 */
package app.element;

import app.anim.CurveFactory;

import app.refs.RefUtil;

import ads.sort.ComparisonUtil;

import ads.item.RasterImage;

/**
 * Base for drawables that hold an array of child sprites together with a set of state flags.
 */
public abstract class AbstractGroup extends BaseDrawable {
  /**
   * SceneRenderNode asks its owner's newObject for this same type code and casts the result to
   * this class.
   */
  protected AbstractGroup(RenderContext owner) {
    super(owner, 412);
  }

  /** Copy constructor. */
  protected AbstractGroup(AbstractGroup src) {
    super(src);
    childCount = src.childCount;
    if (src.children != null) {
      // Gives the copy its own array of the same length, so later putChild calls on either group
      // leave the other's slots alone.
      children = new Tex2DSprite[src.children.length];
      RefUtil.copyItems(this, src.children, children);
    }
    stateFlags = src.stateFlags;
  }

  @Override
  public int evaluate(int timeFlags) {
    int r = super.evaluate(timeFlags);
    if (children != null) {
      // Reports the smaller of the base result and the children's minimum; a base result of 100
      // and a child minimum of 40 gives 40.
      int r1 = CurveFactory.minEvaluate(children, timeFlags);
      if (r1 < r) {
        r = r1;
      }
    }
    return r;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A positive childCount means putChild has already allocated the array. Each removal goes
    // through putChild so that the count and the swap logic stay in step.
    if (childCount > 0) {
      for (int i = 0; i < children.length; ++i) {
        if (children[i] != null) {
          putChild(i, null);
        }
      }
    }
  }

  @Override
  public boolean hasSortKeyProvider() {
    if (super.hasSortKeyProvider()) {
      return true;
    }
    if (childCount > 0) {
      for (int i = 0; i < children.length; ++i) {
        BaseDrawable child = children[i];
        if (child != null) {
          if (child.hasSortKeyProvider()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public abstract void updateState();

  public abstract int getChildState(int index);

  public final int getChildCount() {
    return childCount;
  }

  public final Tex2DSprite getChildAt(int index) {
    // Returns null when no array exists yet or the index is past its end; a negative index is not
    // guarded.
    return children != null && index < children.length ? children[index] : null;
  }

  public Tex2DSprite editChildAt(int index) {
    return getChildAt(index);
  }

  public abstract void renderChildren(Renderer3D g3, int flags);

  public abstract boolean isRenderable();

  public boolean isEqualTo(AbstractGroup v) {
    boolean success;
    // Two groups match only when both arrays are null or both exist. When both exist, the counts
    // must match and each slot must be the same object or pass equalsOrdered. The state flags must
    // match in every case.
    if (children == null || v.children == null) {
      success = (children == null && v.children == null);
    } else {
      if (childCount != v.childCount) {
        return false;
      }
      for (int i = 0; i < children.length; ++i) {
        if (children[i] != v.children[i]) {
          if (!ComparisonUtil.equalsOrdered(children[i], v.children[i])) {
            return false;
          }
        }
      }
      success = true;
    }
    return success && stateFlags == v.stateFlags;
  }

  /**
   * Sets a 'Float' parameter in the underlying shader's constant table. Constant names are
   * shader-specific.
   */
  public abstract void setParamFloat(int paramId, float value);

  public final void resetParams() {
    setParamFloat(7, 0);
  }

  /**
   * Sets an 'Int' parameter in the underlying shader's constant table. Constant names are
   * shader-specific.
   */
  public abstract void setParamInt(int paramId, int value);

  /**
   * The index must lie below the renderer's texture-unit count. Filling an empty slot adds one,
   * emptying a full slot subtracts one, and replacing one sprite with another leaves the count as
   * it is.
   */
  public void putChild(int index, Tex2DSprite value) {
    if (children == null) {
      children = new Tex2DSprite[getRenderer().getTextureUnits()];
    }
    if (value == null) {
      if (children[index] != null) {
        --childCount;
      }
    } else {
      if (children[index] == null) {
        ++childCount;
      }
    }
    children[index] = (Tex2DSprite) RefUtil.swapItem(this, value, children[index]);
  }

  /**
   * Always uses slot 0, replacing any sprite already there.
   */
  public Tex2DSprite addChild(RasterImage image) {
    Tex2DSprite v = ((RenderContext) getOwner()).createTexturedSprite(image);
    putChild(0, v);
    return v;
  }

  public Tex2DSprite addChildAndReset(RasterImage image) {
    Tex2DSprite v = addChild(image);
    resetParams();
    return v;
  }

  /**
   * Null until the first putChild.
   */
  protected Tex2DSprite[] children;
  protected int childCount;
  /**
   * Copied by the copy constructor and compared in isEqualTo.
   */
  protected int stateFlags = 0;
}
