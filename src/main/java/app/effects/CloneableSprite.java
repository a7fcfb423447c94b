/*
 * Lets a PhysicsActor be duplicated: copy builds a new instance through the copy constructor, so
 * each copy keeps the CloneableSprite type.
 */
package app.effects;

import app.scene5.SceneNode;

/**
 * Provides a sprite with a copy mechanism.
 */
public class CloneableSprite extends PhysicsActor {
    public CloneableSprite(CloneableSprite cloneableItem) {
        super(cloneableItem);
    }

    public CloneableSprite(AbstractEntityFactoryScene pecb
            , int maxEmitters, int vertexProps, DecorAttachment fragment
            , SceneNode parent) {
        super(pecb, maxEmitters, vertexProps, fragment, parent);
    }

    @Override
    public Object copy() {
        return new CloneableSprite(this);
    }
}
