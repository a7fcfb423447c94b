/*
 * A launch body whose accepts call, when its mode allows, applies an impulse and then removes the
 * wheel. The impulse rescales the physics body's position vector to a force derived from its
 * section size, runs a sweep query, moves the world walker, switches to mode 102 and despawns the
 * wheel from its TowerBase. Mode 102 then blocks further impulses. On each state change it turns
 * toward its body's position unless flag 2097152 is set.
 */
package game.launcher;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;
import ads.request.PathWalker;
import app.effects.DecorAttachment;
import app.scene5.SceneNode;

public class PhysicsWheel extends LaunchBody implements PointPredicate {
    /**
     * Shared scratch vector for applyImpulse, overwritten at the start of every call.
     */
    private static VecF3D vec0 = new VecF3D();

    /**
     * Equals 2π and is passed as the third argument of turnTowards.
     */
    private float speed = 6.2831855F;
    private float impulseForce;

    protected PhysicsWheel(final WorldScene func, final int distance, final int index, final DecorAttachment attr, SceneNode node) {
        super(func, distance, index, attr, node);
        set(8388608);
        setRange(4.5F);
        setForceScale(1.6F);
    }

    
    /** Copy construction.
     */
    public PhysicsWheel(final PhysicsWheel other) {
        super(other);
        this.impulseForce = other.impulseForce;
    }

    
    private float computeForce() {
        // Example: a section size of 2 and the constructor's 1.6 give 2 × 52 × 1.6 = 166.4.
        return (((getSection().getSize() * 52.0F) * this.impulseForce));
    }

    
    protected void setForceScale(float force) {
        this.impulseForce = force;
    }

    
    protected void applyImpulse() {
        final PhysicsBody body = getBody();
        // Rescale the vector to the impulse magnitude
        body.getPosition(PhysicsWheel.vec0);
        final float z = PhysicsWheel.vec0.lengthSquared();
        float y;
        // A squared length under 0.0001, which is a length under 0.01, would mean dividing by
        // nearly zero, so x becomes 0.01 and y 0 while z keeps its value, and 0.01 stands in as
        // the length.
        if (z < 0.0001F) {
            PhysicsWheel.vec0.x = 0.01F;
            PhysicsWheel.vec0.y = 0.0F;
            y = 0.01F;
        } else {
            y = (float)Math.sqrt(z);
        }
        // Example: position (3, 4, 0) has length 5, and with force 166.4 it becomes (99.84,
        // 133.12, 0).
        PhysicsWheel.vec0.scaleLocal(computeForce()/y);
        body.setPosition(PhysicsWheel.vec0);
        getSection().sweepQuery(this, null, getSection().getSize(), 20008, null);
        final PathWalker addr = getWorld2();
        addr.moveToEntity(7);
        // Mode 102 makes canApplyImpulse false, so each wheel applies one impulse until its mode
        // changes.
        setMode(102);
        final TowerBase tower = (TowerBase)getSection();
        tower.despawnUnit(this);
    }

    
    protected boolean canApplyImpulse() {
        final int state = getMode();
        return (!containsAny(2097152) &&
                ((state != 1) && (state != 102)));
    }

    @Override
    
    protected void onStateChanged(final int state) {
        super.onStateChanged(state);
        final PhysicsBody body = getBody();
        if (body.getWorld() != null) {
            if (containsAny(2097152) == false) {
                // getTemp and popTemp must stay paired on every path through this block.
                final VecF3D temp = VecF3D.getTemp();
                body.getPosition(temp);
                turnTowards(temp.x, temp.y, this.speed, state);
                VecF3D.popTemp();
            }
        }
    }

    @Override
    public boolean isAutoTarget() {
        return canApplyImpulse();
    }

    @Override
    public final boolean accepts(final VecF3D point) {
        // point is not read, and a successful impulse is followed by animation 1.
        if (canApplyImpulse()) {
            applyImpulse();
            playAnimation(1);
            return true;
        }
        return false;
    }

    @Override
    
    public Object copy() {
        return new PhysicsWheel(this);
    }

}
