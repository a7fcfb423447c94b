package game;

import ads.item.FrameSprite;

import app.effects.AbstractEntityFactoryScene;
import app.effects.ActorEntity;

/**
 * The view of an ammo body: wraps the projectile's sprite, which takes this node's place once the
 * wrapper is released.
 */
public class ProjectileView extends ActorEntity {

    public ProjectileView(AbstractEntityFactoryScene scene, int type, int variant, FrameSprite sprite) {
        super(scene, type, variant);
        setAt(2, 128);
        initCapacity(1, false);
        setFirstChild(sprite);
    }

    public ProjectileView(ProjectileView other) {
        super(other);
    }

    @Override
    public Object copy() {
        return new ProjectileView(this);
    }
}
