/*
 * On each step, unless the parent's body has no world or the parent has flag 2097152, the behavior
 * estimates the direction of travel from the body's vector and the section's gravity. It passes
 * the angle difference to the current rotation, divided by 1.9, to setDensity. A copy carries no
 * state from its source.
 */
package app.effects;

import app.math.MathUtil;
import app.physics.joint.Kinematics;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Turns the body toward the direction it will take along its ballistic arc.
 */
public class RotateToVelocityBehavior extends SaveableObject {

    public RotateToVelocityBehavior() {
        super("PATH_ROTATE_TO_VELOCITY");
    }

    @Override
    protected void onStep(final int a_) {
        super.onStep(a_);
        PhysicsActor sn_ = (PhysicsActor) getParent();
        PhysicsBody body_ = sn_.getBody();
        //<editor-fold defaultstate="collapsed" desc="validation">
        if ((body_.getWorld() == null) || sn_.containsAny(
                2097152)) {
            // This return comes before getTemp, so no popTemp is owed on this path.
            return;
        }
        //</editor-fold>
        VecF3D vel_ = VecF3D.getTemp();
        body_.getPosition(vel_);
        float speed_ = body_.getSpeed();
        float angle_ = sn_.getLocalTransform().getComponent(
                2);
        float gravity_ = sn_.getSection().getGravity();
        float xradius_ = vel_.x;
        float iter = 1.9f;
        float ypos = vel_.y;
        // heights on the arc at two nearby times give the direction of travel
        float ytop = Kinematics.positionAt(0, ypos, gravity_, iter);
        float ypos_ = Kinematics.positionAt(0, ypos, gravity_, 2.0f);
        // The heights at times 1.9 and 2.0 give the vertical change over a 0.1 interval. The x
        // term below, 2x - 1.9x = 0.1x, gives the horizontal change over the same interval.
        float dy_ = ypos_ - ytop;
        float tb = MathUtil.angleOf(xradius_ * 2.0f - xradius_
                * iter, dy_);
        float spd = (MathUtil.wrapAngleDelta(angle_, tb) / iter);
        body_.setDensity(spd);
        // Releases the temporary vector taken by getTemp above; the two calls must stay paired.
        VecF3D.popTemp();
    }

    @Override
    public Object copy() {
        return new RotateToVelocityBehavior();
    }
}
