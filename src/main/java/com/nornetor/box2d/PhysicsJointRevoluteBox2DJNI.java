/*
 * Backs the engine's slider joint with a native joint whose handle is created once at field
 * initialization. onActivate copies the whole definition, including both bodies' native handles
 * and the anchors, to the native side, then registers the joint with the world. onDeactivate
 * destroys it there. Setters store the value through the superclass first, then forward it to the
 * native joint, and getPosition reads the current native angle.
 */
package com.nornetor.box2d;

import com.nornetor.jmes.math.vec.VecF3D;

import app.physics.joint.SliderJoint;

public class PhysicsJointRevoluteBox2DJNI extends SliderJoint {
   final long nativePtr = this.newJoint();

   public PhysicsJointRevoluteBox2DJNI() {
   }

   public PhysicsJointRevoluteBox2DJNI(PhysicsJointRevoluteBox2DJNI other) {
      super(other);
   }

   @Override
   public Object copy() {
      return new PhysicsJointRevoluteBox2DJNI(this);
   }

   protected native long newJoint();

   protected native void destroyJointNative(long jointPtr, long worldPtr);

   @Override
   protected final void onDeactivate() {
      // getWorld() must return a PhysicsWorldBox2DJNI here, since its nativeWorld is needed for
      // the native destroy.
      this.destroyJointNative(this.nativePtr, ((PhysicsWorldBox2DJNI)this.getWorld()).nativeWorld);
   }

   private native void updateJointDefNative(long jointPtr, long bodyAPtr, long bodyBPtr, float anchorAX, float anchorAY, float anchorBX, float anchorBY, boolean collideEnabled, float lowerLimit, float upperLimit, float softness, boolean limitEnabled, boolean motorEnabled, float motorForce, float motorSpeed);

   protected native void updateJointNative(long jointPtr, long worldPtr);

   @Override
   public final float getPosition() {
      return this.getAngleCurrent(this.nativePtr);
   }

   public native float getAngleCurrent(long jointPtr);

   @Override
   protected final boolean isReady() {
      return this.isJointNativeCreated(this.nativePtr);
   }

   public native void onSetAngle(long jointPtr, float limit0, float limit2);

   @Override
   public void onLimitsChanged(float limit0, float limit2) {
      this.onSetAngle(this.nativePtr, limit0, limit2);
   }

   @Override
   public void setMotorForce(float motorForce) {
      super.setMotorForce(motorForce);
      // The force is stored in the superclass, then passed to the native setMotorSpeed.
      this.setMotorSpeed(this.nativePtr, motorForce);
   }

   public native void setMotorSpeed(long jointPtr, float speed);

   @Override
   public void setMotorSpeed(float motorSpeed) {
      super.setMotorSpeed(motorSpeed);
      // The speed is stored in the superclass, then passed to the native setMotorTorqueMax.
      this.setMotorTorqueMax(this.nativePtr, motorSpeed);
   }

   protected native void setMotorTorqueMax(long jointPtr, float torque);

   @Override
   protected void onActivate() {
      VecF3D anchorA = this.getAnchorA();
      VecF3D anchorB = this.getAnchorB();
      // Both bodies must be PhysicsBodyBox2DJNI instances. Only x and y of each anchor are sent.
      this.updateJointDefNative(this.nativePtr,
         ((PhysicsBodyBox2DJNI)this.bodyA).nativePtr,
         ((PhysicsBodyBox2DJNI)this.bodyB).nativePtr,
         anchorA.x,
         anchorA.y,
         anchorB.x,
         anchorB.y,
         this.isCollideEnabled(),
         this.getLowerLimit(),
         this.getUpperLimit(),
         this.getSoftness(),
         this.isLimitEnabled(),
         this.isMotorEnabled(),
         this.getMotorForce(),
         this.getMotorSpeed()
      );
      PhysicsWorldBox2DJNI world = (PhysicsWorldBox2DJNI)this.getWorld();
      // This runs after the definition is pushed, so the native joint has its settings when the
      // world call happens.
      this.updateJointNative(this.nativePtr, world.nativeWorld);
   }

   protected native boolean isJointNativeCreated(long jointPtr);
}
