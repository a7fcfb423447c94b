/*
 * Wraps a scene node that remembers its owning ActorBase level. It takes the level from the scene
 * when constructed and replaces it whenever the node is bound to a non-null root through
 * setSceneRecursive. It accepts all filter flags, resets an animated root's mode whenever its
 * activity is queried, and builds a selectable group node.
 */
package app.effects;

import ads.item.FrameSprite;
import ads.loader.Filterable;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.scene5.WrapperNode;

public abstract class ActorEntity extends WrapperNode
                                     implements Filterable {

  ActorBase section;
  
  public ActorEntity(AbstractEntityFactoryScene scene, 
                                    int name, int flags) {
    super(scene, name, flags);
    section = scene.getGameWorld();
  }
  
  public ActorEntity(ActorEntity copy) {
    super(copy);
    // A copy takes its section from the world's game world rather than from copy.section.
    section = getWorld().getGameWorld();
  }

  @Override
  public boolean acceptsAll(int flags) {
    return true;
  }

  @Override
  public int acceptsAny(SceneNode child, int flags) {
    return 1;
  }

  public final AbstractEntityFactoryScene getWorld() {
    return (AbstractEntityFactoryScene)getGameContext();
  }

  @Override
  public final SceneEntity getRootScene() {
    return getSection();
  }

  public final ActorBase getSection() {
    return section;
  }
  
  @Override
  public void setSceneRecursive(SceneEntity root) {
    super.setSceneRecursive(root);
    // A null root leaves the previous section in place.
    if (root != null) {
      section = (ActorBase)root;
    }
  }
 
  @Override
  public boolean isActive3() {
    SceneNode root = getRootNode();
    boolean isActive = super.isActive3();
    // Besides answering the query, this resets an active FrameSprite root whose mode3 is non-zero
    // by setting its mode4 to 0.
    if (isActive && root instanceof FrameSprite) {
      FrameSprite animation = (FrameSprite)root;
      if (animation.getMode3() != 0) {
        animation.setMode4(0);
      }
    }
    return isActive;
  }

  @Override
  public app.gesture.SceneNode createGroup() {
    app.gesture.SceneNode holder =
      ensureGroupFor(3);
    holder.setSelectable(true);
    holder.setDefaultFlags(944);
    return holder;
  }
}
