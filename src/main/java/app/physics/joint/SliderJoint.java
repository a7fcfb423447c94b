package app.physics.joint;

import com.nornetor.jmes.math.physics.PhysicsJoint;
import com.nornetor.jmes.math.vec.VecF3D;

import app.transform.Transform;

/**
 * A slider between two points on two bodies, with limits and a motor.
 */
public abstract class SliderJoint extends PhysicsJoint
{
   public SliderJoint() { }
   /**
    * Limits are copied field by field, so onLimitsChanged is not called for the copy.
    */
   public SliderJoint(SliderJoint src)
   {
      super(src);
      anchorA.set(src.anchorA);
      anchorB.set(src.anchorB);
      upperLimit = src.upperLimit;
      lowerLimit = src.lowerLimit;
      softness = src.softness;
      limitEnabled = src.limitEnabled;
      motorForce = src.motorForce;
      motorSpeed = src.motorSpeed;
      motorEnabled = src.motorEnabled;
   }

   public final boolean isMotorEnabled()
   { return motorEnabled; };
   /** The (dynamic) spin force limit. */
   public final float getMotorForce()
   { return motorForce; };
   /** The current (dynamic) spin force. */
   public final float getAppliedMotorForce()
   { return (motorEnabled && null != getWorld()) ? motorForce : 0f; };
   /** Turn speed for motor. */
   public final float getMotorSpeed()
   { return motorSpeed; };
   
   /** Upper limit. */
   public final float getUpperLimit()
   { return upperLimit; }

   /** Lower limit. */
   public final float getLowerLimit()
   { return lowerLimit; }
   
   /** The softness or any springiness of the limits. */
   public final float getSoftness()
   { return softness; }
   
   /** Is the direct position at the upper limit? */
   public final boolean isAtUpperLimit()
   { return getPosition() >= upperLimit; }
   /** Is the direct position at the lower limit? */
   public final boolean isAtLowerLimit()
   { return getPosition() <= lowerLimit; }
   
   /** Called with the sorted limits whenever they are set. */
   public abstract void onLimitsChanged(float low, float high);

   /** Reverse the motor force when it pushes further past a reached limit. */
   public void enforceLimits()
   {
      // Applied force is 0 while the motor is off or there is no owner, so nothing is reversed
      // then.
      final float f = getAppliedMotorForce();
      // Flips only a force pushing outward at a reached limit, e.g. -3 at the lower limit becomes
      // 3; inward force is kept.
      if (0 != f && limitEnabled
      && ((isAtLowerLimit() && 0 > f) || (isAtUpperLimit() && 0 < f)))
         setMotorForce(-f);
   }
   
// Transform
   
   /** Something that can scale and position this. */
   @Override
   protected void applyConstraint(Transform xform)
   { xform.translateByVec(0, getAnchorA());
      // The rotation angle is the midpoint of the limits, e.g. limits -1 and 3 give 1.
      xform.setRotation(0, 0.5f * (getLowerLimit() + getUpperLimit()), 0, 0, 1);}

   /** Position of instance relative to something. */
   public abstract float getPosition();

   /** One end of the slider twix anchor A and anchor B. */
   public final VecF3D getAnchorA()
   { return anchorA;  }

   /** One end of the slider twix anchor A and anchor B. */
   public final VecF3D getAnchorB()
   { return anchorB; }

  /** One end of the slider twix anchor A and anchor B. */
   public void setAnchors(VecF3D anchor1, VecF3D anchor2)
   {
      // Updates the existing vectors in place; getAnchorA and getAnchorB return these same
      // objects.
      anchorA.set(anchor1);
      anchorB.set(anchor2);
   }
   
   /** True if body A/B slider has lower/upper limits set. */
   public final boolean isLimitEnabled()
   { return limitEnabled; }

   /** Set the upper and lower limits of the slider, in either order. */
   public final void setLimits(float lower, float upper)
   {
      // Equal values take the else branch, which stores the same value in both limits.
      if (lower < upper)
      {
         lowerLimit = lower;
         upperLimit = upper;
      }
      else
      {
         lowerLimit = upper;
         upperLimit = lower;
      }
      
      // Called after both fields are set, so the callback and the getters see the same sorted
      // pair.
      onLimitsChanged(lowerLimit, upperLimit);
   }
   /** Should the slider limits be enabled? */
   public void setLimitEnabled(boolean tf)
   { limitEnabled = tf; }
   
   /** The softness or any springiness of the limits. */
   public void setSoftness(float amount)
   { softness = amount; }
   
   /** Should a motor be on? */
   public void setMotorEnabled(boolean tf)
   { motorEnabled = tf; }
   
   /** Specify the maximum turn force for the motor. */
   public void setMotorForce(float force)
   { motorForce = force; }
   
   /** Specify the motor turn speed. */
   public void setMotorSpeed(float speed)
   { motorSpeed = speed; }
   
   /** The body is it active? */
   @Override
   public final boolean isActive()
   { return super.isActive() && motorEnabled && 0 != motorForce && 0 != motorSpeed; }

   /** One end of the slider twix anchor A and anchor B. */
   private VecF3D anchorA = new VecF3D();

   /** One end of the slider twix anchor A and anchor B. */
   private VecF3D anchorB = new VecF3D();
   
   /**  Is there a range restriction?. */
   private boolean limitEnabled;

   /** The upper limit of the piston distance twix body A and body B. <b>Use setLimits().</b> */
   private float upperLimit;

   /** The lower limit of the piston distance twix body A and body B. <b>Use setLimits().</b> */
   private float lowerLimit;

   /** The softness or any springiness of the limits. */
   private float softness;
   
   /** Is the motor spinning (true), floating (false)? */
   private boolean motorEnabled;
   
   /** The dynamic spin force limit. */
   private float motorForce;
   
   /** Speed for the turning. */
   private float motorSpeed;
}
