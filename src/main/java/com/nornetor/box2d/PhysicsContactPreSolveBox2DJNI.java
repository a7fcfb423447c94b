/*
 * Presents the native pre-solve contact as a MotorJoint. processContact binds the native contact
 * to the world's callback handles and takes both bodies from the shared bodies array.
 * setMotorSpeed passes its value on as the native tangent speed.
 */
package com.nornetor.box2d;

import com.nornetor.jmes.math.physics.PhysicsBody;

import app.physics.joint.MotorJoint;

public class PhysicsContactPreSolveBox2DJNI extends MotorJoint {
   private static final float[] scratch = new float[2];
   private final long nativeContact = this.newContact();

   protected native long newContact();

   @Override
   public final void setMotorSpeed(float motorSpeed) {
      this.setTangentSpeed(this.nativeContact, motorSpeed);
   }

   public native void setTangentSpeed(long contactPtr, float speed);

   public void processContact(long fixtureA, long fixtureB) {
      this.setNativeContact(this.nativeContact, fixtureA, fixtureB, PhysicsContactBox2DJNI.bodies);
      this.setBodies(PhysicsContactBox2DJNI.bodies[0], PhysicsContactBox2DJNI.bodies[1]);
   }

   protected native void setNativeContact(long contactPtr, long fixtureA, long fixtureB, PhysicsBody[] outBodies);
}
