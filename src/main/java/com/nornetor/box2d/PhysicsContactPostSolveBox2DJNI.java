/*
 * Exposes the native world's post-solve contact as a MultiPointJoint. For each callback the world
 * calls processContact with two native handles, which rebinds this object's native contact and
 * installs the two bodies the native side wrote into the shared bodies array. The getters read the
 * normal, points and impulses through the same handle, using the scratch buffer shared with
 * PhysicsContactBox2DJNI, and set z to zero.
 */
package com.nornetor.box2d;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

import app.physics.joint.MultiPointJoint;

public class PhysicsContactPostSolveBox2DJNI extends MultiPointJoint {
   private final long nativeContact = this.newContact();

   protected native long newContact();

   @Override
   public final void setAnchor(VecF3D anchor) {
      // The normal is written into the anchor vector. scratch is overwritten by the next native
      // read on any contact wrapper, so it must be copied out at once.
      this.getNormal(this.nativeContact, PhysicsContactBox2DJNI.scratch);
      anchor.x = PhysicsContactBox2DJNI.scratch[0];
      anchor.y = PhysicsContactBox2DJNI.scratch[1];
      anchor.z = 0.0F;
   }

   public native void getNormal(long contactPtr, float[] out);

   @Override
   public final float getPointWeight(int index) {
      return this.getNormalImpulse(this.nativeContact, index);
   }

   public native float getNormalImpulse(long contactPtr, int index);

   @Override
   public final int getPointCount() {
      return this.getNumImpulses(this.nativeContact);
   }

   public native int getNumImpulses(long contactPtr);

   @Override
   public final void setPoint(VecF3D point, int index) {
      this.getPoint(this.nativeContact, PhysicsContactBox2DJNI.scratch, index);
      point.x = PhysicsContactBox2DJNI.scratch[0];
      point.y = PhysicsContactBox2DJNI.scratch[1];
      point.z = 0.0F;
   }

   public native void getPoint(long contactPtr, float[] out, int index);

   public void processContact(long fixtureA, long fixtureB) {
      // The native call must fill bodies before setBodies reads them.
      this.setNativeContact(this.nativeContact, fixtureA, fixtureB, PhysicsContactBox2DJNI.bodies);
      this.setBodies(PhysicsContactBox2DJNI.bodies[0], PhysicsContactBox2DJNI.bodies[1]);
   }

   protected native void setNativeContact(long contactPtr, long fixtureA, long fixtureB, PhysicsBody[] outBodies);
}
