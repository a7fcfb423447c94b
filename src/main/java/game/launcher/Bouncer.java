package game.launcher;

import app.effects.DecorAttachment;
import app.effects.RotateToVelocityBehavior;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Boomerang ammo: a tap while it flies turns it back the way it came, once.
 */
public class Bouncer extends LaunchBody implements PointPredicate {
    private static final VecF3D velocity = new VecF3D();

    public Bouncer(Bouncer other) {
        super(other);
    }

    protected Bouncer(WorldScene world, int type, int subType, DecorAttachment attachment,
            SceneNode node) {
        super(world, type, subType, attachment, node);
        setRange(4.5f);
        addBehavior(new RotateToVelocityBehavior());
    }

    @Override
    public boolean isAutoTarget() {
        return getMode() == 2;
    }

    /**
     * In flight (mode 2) the horizontal velocity is reversed and the action counted; mode 1
     * follows, so a second tap does nothing.
     */
    @Override
    public final boolean accepts(VecF3D point) {
        if (getMode() != 2) {
            return false;
        }
        getBody().getLinearVelocity(velocity);
        velocity.x = -velocity.x;
        getBody().setLinearVelocity(velocity);
        ((TowerBase) getSection()).despawnUnit(this);
        setMode(1);
        return true;
    }

    @Override
    public Object copy() {
        return new Bouncer(this);
    }
}
