package app.effects;

import app.geom3d.BoundingBox;
import app.scene5.SceneNode;

public class GridSpriteLayer extends ItemDef {

    /* Instance variables */
    private final int gridX;
    private final int gridY;

    /* Constructors */

    /**
     * Creates a layer whose item is the scene node at (gridX, gridY).
     *
     * @param name      item name
     * @param weight    value passed to the item definition
     * @param gridX     node type
     * @param gridY     node id
     */
    public GridSpriteLayer(String name, float weight, int gridX, int gridY) {
        super(name, 0.0f, 0.0f, weight);
        this.gridX = gridX;
        this.gridY = gridY;
    }

    /* Implementation methods */

    /**
     * Sets the node's bounds.
     */
    @Override
    public void applyItem(AbstractEntityFactoryScene scene,
                    SceneNode node, BoundingBox bounds, float scale) {
        // Only the bounds are applied; scene and scale are not used.
        node.setBoundsNode(bounds);
    }

    /**
     * Returns the scene's node at the stored grid position.
     *
     * @return the grid node
     */
    @Override
    public SceneNode createItem(AbstractEntityFactoryScene scene) {
        return scene.resolveSprite(gridX, gridY);
    }
}
