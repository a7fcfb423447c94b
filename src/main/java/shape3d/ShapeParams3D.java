/*
 * Resource key and definition for 3D shapes, defaulting levelFlags to 3 and shapeType and
 * shapeIndex to −1. A non-null shape makes it multi-part, so the manager builds a JpgShapeTable3D
 * for it.
 */
package shape3d;

import app.scene5.SceneLayerBase;

import tile.TileDef;

public class ShapeParams3D extends TileDef
{
  @Override
  public boolean isMultiPart()
  {
    return shape != null;
  }

  public ShapeParams3D(int id, String name, int layer, int priority)
  {
    super(id, name, layer, priority);
    levelFlags = 3;
    shapeType = -1;
    shapeIndex = -1;
  }

  public SceneLayerBase shape;
  public int levelFlags;
  public int shapeType;
  public int shapeIndex;
}
