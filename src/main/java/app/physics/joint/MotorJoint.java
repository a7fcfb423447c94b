package app.physics.joint;

/**
 * A body pair whose only added control is the motor speed.
 */
public abstract class MotorJoint extends BodyPair
{
   /**
   * Set the speed of the motor.
   *
   * @param spinSpeed The speed at which the motor should spin.
   */
   public abstract void setMotorSpeed(float spinSpeed);
}
