package game.launcher;

import app.effects.DecorAttachment;
import app.scene5.SceneNode;

/**
 * Rolling ammo (ROLLER): unlike the other ammo it keeps its spin instead of turning to its
 * velocity, and, like the heavy ammo, it stays in the tower's slots while it rolls.
 */
public class HeavyProjectile extends LaunchBody {

    public HeavyProjectile(HeavyProjectile other) {
        super(other);
    }

    protected HeavyProjectile(WorldScene world, int type, int subType, DecorAttachment attachment,
            SceneNode node) {
        super(world, type, subType, attachment, node);
        set(8388608);
        setRange(6.0f);
    }

    @Override
    public Object copy() {
        return new HeavyProjectile(this);
    }
}
