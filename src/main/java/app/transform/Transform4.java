/*
 * Extends TransformMatrix with an abstract setCorners; both constructors only delegate.
 */
package app.transform;

public abstract class Transform4 extends TransformMatrix {

  public Transform4 (int type) {
    super(type);
  }

  public Transform4 (Transform4 src) {
    super(src);
  }

  public abstract void setCorners (float c0, float c1, float c2, float c3);
}
