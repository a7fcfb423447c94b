package game.launcher;

import ads.item.GridFrame;
import ads.item.ProgressBar;
import ads.sort.CloneUtil;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape;
import app.geom3d.Shape2D;
import app.physics.joint.ConstraintGroup;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Physics actor drawn into an optional fixed screen rectangle.
 */
public class Missile extends PhysicsActor {
  /** Screen rectangle, or null to compute it from the bounds */
  private BoundingBox2 transform3;

  /**
   * Copy constructor.
   * @param other body to copy
   */
  protected Missile(Missile other) {
    super(other);
    // The copy takes its rectangle from CloneUtil.cloneItem instead of the original reference.
    transform3 = (BoundingBox2) CloneUtil.cloneItem(other.transform3);
  }


  /**
   * Constructs the physics actor.
   *
   * @param stage scene
   * @param type  element type
   * @param x     passed to the parent constructor
   * @param body  decor attachment
   */
  protected Missile(WorldScene stage, int type, int x, DecorAttachment body) {
    super(stage, type, x, body, null);
    // The render node is set later through setFirstChild, so the child slot that initPhysics
    // would make is made here.
    initCapacity(getBodyKind(), false);
    setAt(2, 8192);

    GridFrame sprite = body.getDecorDef().getPivot();
    // && binds tighter than ||: the flag is set for a frame with more than one cell, or for any
    // config not named STANDARD.
    if (sprite != null && sprite.getCount() > 1 || !getConfig().name.equals("STANDARD"))
      set(1 << 20);
    assign(1, false);

  }

  /**
   * Returns the screen rectangle
   * @return rectangle, or null
   */
  public final BoundingBox2 getTransform() {
    return transform3;
  }

  /**
   * Sets screen rectangle
   *
   * @param n target rectangle
   */
  public void setTransform(BoundingBox2 n) {
    // The reference is stored as given; later changes to it affect drawing.
    this.transform3 = n;
  }

  /**
   * Returns a copy
   * @return copy
   */
  @Override
  public Object copy() {
    return new Missile(this);
  }

  /**
   * Reapplies the bounds node
   */
  public void snapToPose()  {
    setBoundsNode(getBoundsNode());
  }

  /**
   * Draws the sprite into the screen rectangle, computing it from the
   * bounds when none is set.
   *
   * @param bounds bounding box
   */
  @Override
  protected void onBoundsChanged(BoundingBox bounds) {
    // compute 2D canvas bounds
    ProgressBar sprite = (ProgressBar) getRootNode();
    WorldScene stage = (WorldScene) getWorld();
    BoundingBox2 ortho = BoundingBox2.obtain();
    Transform worldTransform = getLocalTransform();
    VecF3D screenPos = new VecF3D();
    ortho.setFromBounds(bounds);
    worldTransform.getTranslation(screenPos);
    ConstraintGroup constraints = getBody().getDefinition().owner;
    BoundingBox2 screenRect;
    Shape[] shapes;
    // Negated z component of the transform. It is forced to 0 when a fixed rectangle is drawn with
    // the constraint shapes.
    float vScale = -worldTransform.getComponent(2);
    // Without a rectangle, one is computed from the bounds. With one, shapes are used only if
    // option bit 8 is set; otherwise they are null.
    if (transform3 == null) {
      // Allocated with new, so it lies outside the pool that clearPool empties at the end.
      screenRect = stage.computeScreenRect(ortho, screenPos, new BoundingBox2());
      shapes = constraints.getConstraints();
    }
    else {
      screenRect = transform3;
      if (getConfig().containsAny(1 << 8)) {
        shapes = constraints.getConstraints();
        vScale = 0;
      }
      else
        shapes = null;
    }
    WorldScene.drawWithClipping(sprite, Shape2D.asShape2DArray(shapes), screenRect, bounds, vScale);
    // ortho comes from the pool and must not be used after this.
    BoundingBox2.clearPool();
  }
}
