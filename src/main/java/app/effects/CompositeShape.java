/*
 * Defines an item from an array of EmptySprite parts. createItem resolves a HeadSprite tile from
 * the scene and records this definition as its weapon, and applyItem only applies the frame bounds
 * to the target.
 */
package app.effects;

import app.geom3d.BoundingBox;
import app.scene5.SceneNode;

public class CompositeShape extends ItemDef {
  private final EmptySprite[] parts;

  public CompositeShape(String name, float rot, EmptySprite[] parts) {
    super(name, 0, 0, rot);
    this.parts = parts;
  }

  @Override
  public void applyItem(AbstractEntityFactoryScene scene, SceneNode target,
                 BoundingBox frameBounds, float scale) {
    target.setBoundsNode(frameBounds);
  }

  @Override
  public SceneNode createItem(AbstractEntityFactoryScene scene) {
    HeadSprite tile = (HeadSprite)scene.resolveFirst(2004);
    int partCount = parts.length;
    tile.setWeapon(this);
    if (partCount > 0) {
      EmptySprite part = parts[0];
      throw null;
    }
    return tile;
  }

  public final EmptySprite getPart(int id) {
    EmptySprite part = parts[id];
    return null;
  }
}
