/*
 * A behavior that, on each step while the parent's body is in a world and its speed is 0, passes a
 * signed angular speed to the body's setDensity. The value is kept as a magnitude plus a turns
 * index and saved as a single signed "angularVelocity" figure.
 */
package app.effects;

import app.math.MathUtil;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import com.nornetor.jmes.math.physics.PhysicsBody;

/**
 * Applies a fixed rotation to the body while it is in a world and has no
 * speed.
 */
public class RotateBehavior extends SaveableObject {

    private int turns = 0;
    private float angularSpeed = 0.3926991F;

    //<editor-fold defaultstate="collapsed" desc="settings">
    /**
     * No-args constructor.
     */
    public RotateBehavior() {
        super("ROTATE");
    }

    public RotateBehavior(final RotateBehavior a_) {
        super(a_);
        turns = a_.turns;
        angularSpeed = a_.angularSpeed;
    }
    //</editor-fold>

    @Override
    protected void onStep(final int a_) {
        super.onStep(a_);
        // The parent must be a PhysicsActor with a non-null body; otherwise the cast or the calls
        // on the body fail.
        PhysicsBody body_ = ((PhysicsActor) getParent()).getBody();
        if ((body_.getWorld() != null) && (body_.getSpeed() == 0)) {
            float av = MathUtil.signedFloat(angularSpeed, turns);
            body_.setDensity(av);
        }
    }

    @Override
    public void writeState(final PropertyWriter b_) {
        super.writeState(b_);
        // writeState rebuilds the signed figure that readState splits into signIndex and absFloat,
        // so a saved value reads back as the same split.
        float readback = MathUtil.signedFloat(angularSpeed, turns);
        PropertyUtil.setString(b_, "angularVelocity",
                Float.toString(readback));
    }

    @Override
    public void readState(final PropertyReader a_) {
        super.readState(a_);
        final String s_ = PropertyUtil.getString(a_,
                "angularVelocity");
        if (s_ != null) {
            float av = Float.parseFloat(s_);
            turns = MathUtil.signIndex(av);
            angularSpeed = MathUtil.absFloat(av);
        }
    }

    public final float getAngularSpeed() {
        return angularSpeed;
    }

    public final int getTurns() {
        return turns;
    }

    public void setAngularSpeed(final float a_) {
        angularSpeed = a_;
    }

    public void setTurns(final int a_) {
        turns = a_;
    }

    @Override
    public Object copy() {
        return new RotateBehavior(this);
    }
}
