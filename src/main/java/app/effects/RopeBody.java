/*
 * Builds a sprite whose composite root combines its child RopeBody roots. acceptsChild lets in
 * only RopeBody children whose root this root accepts, and onChildrenChanged gathers each child's
 * root and local transform into parallel arrays for compose.
 */
package app.effects;

import app.geom3d.BoundingBox2;
import app.render3.CompositeSprite;
import app.scene5.SceneNode;
import app.transform.Transform;

public class RopeBody extends BehaviorSprite {
  
  public RopeBody(AbstractEntityFactoryScene scene,
                      int name, int worldID,
                      DecorAttachment decorData,
                      SceneNode shapeSubroot) {
    super(scene, name, worldID, decorData);
    setAt(2, 128);
    initCapacity(1, false);                        
    setFirstChild(shapeSubroot);
  }
  
  public RopeBody(RopeBody copy) {
    super(copy);
  }

  @Override
  public boolean acceptsChild(SceneNode child) {
    boolean acceptable = false;
    if (child instanceof RopeBody) {
      
      SceneNode compNode = ((RopeBody)child).getRootNode();
      acceptable = getRootNode().acceptsChild(compNode);
    }
    return acceptable;
  }

  @Override
  public Object getUserData() {
    // Builds a new attachment with a fresh bounds copy on every call.
    return new DecorAttachment(getDecorInfo(),
                                   new BoundingBox2(getBoundsNode()));
  }
  
  @Override
  public Object copy() {
    return new RopeBody(this);
  }
  
  @Override
  public void onChildrenChanged(SceneNode[] holder) {
    // Each entry must be a RopeBody with a CompositeSprite root; an empty holder composes empty
    // arrays.
    int nsubs = holder.length;
    CompositeSprite[] subroots = new CompositeSprite[nsubs];
    Transform[] offsets = new Transform[nsubs];
    
    for (int i = 0; i < nsubs; i++) {
      RopeBody child = (RopeBody)holder[i];
      subroots[i] = (CompositeSprite)child.getRootNode();
      offsets[i] = child.getLocalTransform();
    }
    ((CompositeSprite)getRootNode()).compose(subroots, offsets);
  }
}
