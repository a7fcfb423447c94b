package app.transform;

/**
 * Default transforms: the identity used where a node or a paint call has no transform of its own,
 * and fresh transforms of a given kind, the value that Transform.getKind reports.
 */
public final class DefaultStyle {

  /**
   * Shared by every caller, so it must never be changed.
   */
  public static final Transform IDENTITY = new TranslateTransform();

  private DefaultStyle () {
  }

  /**
   * Creates an identity transform of the given kind: 0 translation only, 1 scale and rotation,
   * 3 matrix, 4 cached quaternion form, 5 cached Euler form. Any other kind gives null, which
   * leaves a node without a local transform.
   */
  public static Transform ofKind (int kind) {
    switch (kind) {
      case 0:
        return new TranslateTransform();
      case 1:
        return new ScaleRotateTransform();
      case 3:
        return new Matrix4();
      case 4:
        return new Vec4Transform();
      case 5:
        return new Vec3Transform();
      default:
        return null;
    }
  }
}
