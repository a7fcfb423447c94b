package game.launcher;

import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.physics.joint.BodyPair;
import app.physics.joint.SliderJoint;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Ammo that sticks to the first body it touches: a joint ties the two bodies together at the
 * point where this item is, and the stick sound (6) plays. Subclasses narrow what it may stick to
 * through canAttach.
 */
public abstract class ChainedProjectile extends LaunchBody {
    private static final VecF3D ownPosition = new VecF3D();
    private static final VecF3D otherPosition = new VecF3D();
    private SliderJoint link;

    protected ChainedProjectile(WorldScene world, int type, int subType, DecorAttachment attachment,
            SceneNode node) {
        super(world, type, subType, attachment, node);
    }

    /**
     * A copy starts unattached.
     */
    public ChainedProjectile(ChainedProjectile src) {
        super(src);
    }

    /**
     * Only bodies that are not ammo themselves, and only while this item is not stuck yet.
     */
    protected boolean canAttach(PhysicsActor other) {
        return link == null && other != null && other.getBody() != null && !(other instanceof LaunchBody);
    }

    protected final boolean isAttached() {
        return link != null;
    }

    @Override
    public void onContactStart(BodyPair pair, PhysicsActor other) {
        super.onContactStart(pair, other);
        if (canAttach(other)) {
            getBody().getPosition(ownPosition);
            other.getBody().getPosition(otherPosition);
            // Anchored at this item's centre, which lies at the offset below from the other body.
            link = getPhysicsFactory().createSliderJoint(getBody(), other.getBody(), 0.0f, 0.0f,
                    ownPosition.x - otherPosition.x, ownPosition.y - otherPosition.y);
            getWorld2().moveToEntity(6);
        }
    }
}
