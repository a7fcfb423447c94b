package game.launcher;

import app.effects.AbstractEntityFactoryScene;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.effects.SpriteGroup;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;

/**
 * Base for rocket bodies moving at a fixed speed in the direction given by x.
 */
public abstract class AbstractRocket extends PhysicsActor {

  protected AbstractRocket(AbstractEntityFactoryScene factory, int type, int x, DecorAttachment body, SceneNode node) {
    super(factory, type, x, body, null);
    setAt(2, 8192);
    // Speed is 5 × scale: positive only when x is 1, negative for any other x. Scale 2 gives 10 or
    // −10.
    float linearVelocity = getSection().getScaledSpeed() * 5f;
    if (x != 1) {
      linearVelocity *= -1;
    }
    setContactTangentVelocity(linearVelocity);
    setAt(2, 4);
    assign(1, false);
    // The render node is set here; the parent constructor receives null.
    initPhysics(node);
  }

  public AbstractRocket(AbstractRocket last) {
    super(last);
  }

  @Override
  protected BoundingBox combineBounds(BoundingBox last, BoundingBox n) {
    // scale the y range to the sprite group height
    SpriteGroup sprite = (SpriteGroup) getBody().getDefinition().owner;
    // Stretches the y range to the template height, e.g. height 40 over size 20 doubles minY and
    // maxY. n is overwritten from last.
    float zoom = sprite.getBaseBounds().getHeight() / last.getSizeY();
    n.copyFrom(last);
    n.minY *= zoom;
    n.maxY *= zoom;
    return n;
  }
}
