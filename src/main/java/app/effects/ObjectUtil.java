/*
 * Holds static lookup tables of entity, front, joint and shape type names, together with helpers
 * that test PhysicsActor bodies for a type index and build path-follow or rotate constraints by
 * name.
 */
package app.effects;

import ads.request.TileLayerNames;
import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;

public abstract class ObjectUtil extends TileLayerNames {
  
  /**
   * null entries are indices that have no name.
   */
  static final String[] entityTypes = {
    "JOINT",
    "PARTICLE_EMITTER",
    "ATTACHMENT_BACK",
    "CHAIN",
    null,
    "PICKUP_CURRENCY",
    null,
    null,
    null,
    null,
    "EFFECT_SMOKE",
    null,
    "EFFECT_PFF",
    "EFFECT_PARTICLE_POP",
    null,
    null,
    null,
    null,
  };

  static final String[] frontTypes = {
    "ENTITY_BASIC_FRONT",
    "ATTACHMENT_FRONT"
  };
  
  static final String[] jointTypes = {
    "REVOLUTE",
    "PRISMATIC",
    "DECOR",
  };
  
  static final String[] shapeTypes = {
    "SHAPE_FRONT",
  };
  
  /**
   * Creates PhysicsActor arrays, which is the backing type containsType expects from a list.
   */
  private static final ArrayFactory arrayFactory = new ArrayFactory() {
    @Override
    public Object[] newArray(int size) {
      return new PhysicsActor[size];
    }
  };

  public static boolean containsType(ObjectBlockList list, int someType) {
    // Casts the list's backing array to PhysicsActor[], so a list built with another array type
    // fails with ClassCastException.
    return hasTypeInRange((PhysicsActor[])list.getData(), 0, list.size(), someType);
  }
  
  public static boolean hasTypeInRange(PhysicsActor[] array, int start, int count, int someType) {

    // Returns false for an empty range; each element must be non-null and have a body.
    for (int i = start, n = start + count; i < n; i++) {
      if (array[i].getBody().getIndex() == someType) {
        return true;
      }
    }
    return false;
  }
  
  public static SaveableObject createConstraint(String type) {
    SaveableObject constraint;
    if (type.equals("PATH_FOLLOW")) {
      constraint = new PathFollowBehavior();
    } else if (type.equals("ROTATE")) {
      constraint = new RotateBehavior();
    } else {
      // Any other name, including a different case, gives null.
      return null;
    }
    constraint.set(1);
    return constraint;
  }
  
  public static ArrayFactory getArrayFactory() {
    return arrayFactory;
  }
}
