/*
 * One named item in a ShapeTable3D; getShape asks the owning table for the scene node that matches
 * this item.
 */
package shape3d;

import app.scene5.SceneNode;

import tile.Tile;

public class ShapeData3D extends Tile
{
  public ShapeData3D(ShapeTable3D shapeVariants3D, String name, String[] propertyNames)
  {
    super(shapeVariants3D, name, propertyNames);
  }

  public final SceneNode getShape()
  {
    return getShapeTable().getShape(this);
  }

  public final ShapeTable3D getShapeTable()
  {
    return (ShapeTable3D) getVariant();
  }
}
