package game.launcher;

import ads.util.ObjectBlockList;
import app.effects.ActorBase;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Splitter ammo: once its splitting is enabled, a tap in flight splits it into three items of the
 * same type (variant 1), fanned out around its own velocity; the parts do not split again.
 */
public class SplitMissile extends AbstractLauncher {
    private static final int PARTS = 3;
    /**
     * Angle between two neighbouring parts, in radians.
     */
    private static final float SPREAD = 0.2617994f;
    private static final VecF3D velocity = new VecF3D();
    private static final VecF3D partVelocity = new VecF3D();
    private static final VecF3D position = new VecF3D();

    public SplitMissile(SplitMissile other) {
        super(other);
    }

    protected SplitMissile(WorldScene world, int type, int subType, DecorAttachment attachment,
            SceneNode node) {
        super(world, type, subType, attachment, node);
        // Flag 1 << 21 blocks firing until enableSplitting clears it.
        set(1 << 21);
    }

    public void enableSplitting() {
        clear(1 << 21);
    }

    @Override
    protected ObjectBlockList createSlots() {
        ObjectBlockList slots = new ObjectBlockList(PARTS);
        for (int i = 0; i < PARTS; i++) {
            // The angle offset of each part: -SPREAD, 0, +SPREAD.
            slots.add(new Float((i - (PARTS - 1) / 2) * SPREAD));
        }
        return slots;
    }

    /**
     * Puts one part per slot at this item's position, each with this item's velocity turned by
     * its slot's angle, then takes this item out of play.
     */
    @Override
    protected void fire() {
        ActorBase section = getSection();
        WorldScene world = (WorldScene) getWorld();
        getBody().getLinearVelocity(velocity);
        getLocalTransform().getTranslation(position);
        ObjectBlockList slots = getSlots();
        for (int i = 0, n = slots.size(); i < n; i++) {
            float angle = ((Float) slots.get(i)).floatValue();
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            PhysicsActor part = (PhysicsActor) world.newObjectOfSubtype(first(), 1);
            part.set(1 << 21);
            part.getTransformSynced().setTranslationVec(position);
            section.addActor(section.getActorGroup(), part);
            partVelocity.set(velocity.x * cos - velocity.y * sin, velocity.x * sin + velocity.y * cos,
                    velocity.z);
            part.getBody().setLinearVelocity(partVelocity);
        }
        slots.clear();
        ((TowerBase) section).despawnUnit(this);
        setMode(1);
    }

    @Override
    public Object copy() {
        return new SplitMissile(this);
    }
}
