/*
 * Joint settings and the joint itself come from the physics space. The limit and motor flags and
 * the motor values pass straight to the SliderJoint. onPreRender and onInput carry all of them as
 * strings. linkBodies anchors the joint at this connector's position as seen from each actor, and
 * onStateChanged refreshes the joint only when it already sits in a world.
 */
package app.effects;

import app.physics.joint.SliderJoint;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.transform.Transform;
import com.nornetor.jmes.math.physics.PhysicsJoint;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Hinge backed by the SliderJoint from createConstraint(1). The angle limits are stored here and reach
 * the joint only when linkBodies runs.
 */
public class MotorHinge extends PhysicsConnector
{
   private float angleMin;
   private float angleMax;

   public MotorHinge(AbstractEntityFactoryScene section,int col,int runner)
   {
      super(section,col,runner);
   }

   public MotorHinge(MotorHinge source)
   {
      super(source);
      this.angleMin = source.angleMin;
      this.angleMax = source.angleMax;
   }

   public final boolean isMotorEnabled(){ return getHingeJoint().isMotorEnabled();}
   /**
    * The motor speed accessors read the joint's force, and the torque accessors read its speed.
    * The setters and the stored properties use the same pairing, so values round-trip unchanged.
    */
   public final float getMotorSpeed(){ return getHingeJoint().getMotorForce();}
   public final float getMotorTorque(){ return getHingeJoint().getMotorSpeed();}
   protected final SliderJoint getHingeJoint(){ return (SliderJoint)getPhysicsJoint();}

   public void shiftAngles(float offset)
   {
      // Both bounds move down by offset: min 0, max 1 and offset 0.5 become -0.5 and 0.5.
      setAngleMin(getAngleMin() - offset);
      setAngleMax(getAngleMax() - offset);
   }

   public void setAngleConstrained(boolean b){ getHingeJoint().setLimitEnabled(b);}
   public void setAngleMax(float v){ angleMax = v;}
   public void setAngleMin(float v){ angleMin = v;}
   public void setMotorEnabled(boolean b){ getHingeJoint().setMotorEnabled(b);}
   public void setMotorSpeed(float v){ getHingeJoint().setMotorForce(v);}
   public void setMotorTorque(float v){ getHingeJoint().setMotorSpeed(v);}

   @Override
   public void onPreRender(PropertyWriter consumer)
   {
      super.onPreRender(consumer);
      SliderJoint joint = getHingeJoint();

      // The flag is written only when true. onInput treats the presence of the key as true, so
      // loading never turns the limit or the motor off.
      if(isAngleConstrained())
         PropertyUtil.setString(consumer,"angleConstrained",
                                "TRUE");
      
      // Float.toString output is read back with Float.parseFloat, which throws
      // NumberFormatException on malformed text.
      PropertyUtil.setString(consumer,"angleMin",Float.toString(angleMin));
      PropertyUtil.setString(consumer,"angleMax",Float.toString(angleMax));

      if(isMotorEnabled())
         PropertyUtil.setString(consumer,"motorEnabled",
                                "TRUE");

      // The motorSpeed key holds the joint's force and motorTorqueMax its speed; onInput passes
      // them back through setMotorSpeed and setMotorTorque, restoring the same fields.
      PropertyUtil.setString(consumer,"motorSpeed",Float.toString(joint.getMotorForce()));
      PropertyUtil.setString(consumer,"motorTorqueMax",Float.toString(joint.getMotorSpeed()));
   }

   @Override
   protected void onStateChanged(int state)
   {
      super.onStateChanged(state);
      SliderJoint joint = getHingeJoint();
      // A joint that is not yet in a world is left alone; it is updated later, when
      // PhysicsConnector links it.
      if(joint.getWorld() != null)
         joint.update();
   }

   @Override
   public void onInput(PropertyReader p)
   {
      super.onInput(p);

      if(PropertyUtil.getString(p,"angleConstrained") != null)
         setAngleConstrained(true);
      
      String minValue = PropertyUtil.getString(p,"angleMin");
      String maxValue = PropertyUtil.getString(p,"angleMax");

      // Only the fields change; the joint sees new angles at the next linkBodies.
      if(minValue != null) angleMin = Float.parseFloat(minValue);
      if(maxValue != null) angleMax = Float.parseFloat(maxValue);
      
      if(PropertyUtil.getString(p,"motorEnabled") != null)
         setMotorEnabled(true);
         
      String speedValue = PropertyUtil.getString(p,"motorSpeed");
      String torqueValue = PropertyUtil.getString(p,"motorTorqueMax");

      if(speedValue != null)
         setMotorSpeed(Float.parseFloat(speedValue));

      if(torqueValue != null)
         setMotorTorque(Float.parseFloat(torqueValue));
   }

   @Override
   protected final PhysicsJoint createPhysicsJoint()
   {
      return getSection().getSpace().createConstraint(1);
   }

   @Override
   public Object copy()
   {
      return new MotorHinge(this);
   }

   @Override
   protected void linkBodies(PhysicsActor a,PhysicsActor b)
   {
      // The scratch transform is borrowed from a's local transform and handed back once both
      // translations are copied into p1 and p2, so t must not be used after releaseScratch.
      Transform t = a.getLocalTransform().obtainScratch(1);
      VecF3D p1 = new VecF3D();
      VecF3D p2 = new VecF3D();
      // Expresses this connector's placement in a's frame and then in b's, giving each body's
      // anchor point.
      computeTransformTo(a,t);
      t.getTranslation(p1);
      computeTransformTo(b,t);
      t.getTranslation(p2);
      t.releaseScratch(1);
      SliderJoint joint = getHingeJoint();
      joint.setAnchors(p1,p2);
      // The softness comes from component 2 of b's local transform.
      float s = b.getLocalTransform().getComponent(2);
      joint.setSoftness(s);
      joint.setLimits(angleMin,angleMax);
   }

   public final boolean isAngleConstrained(){ return getHingeJoint().isLimitEnabled();}
   public final float getAngleMax(){ return angleMax;}
   public final float getAngleMin(){ return angleMin;}

}
