package com.nornetor.box2d;

import com.nornetor.jmes.math.physics.PhysicsBody;

import app.physics.joint.BodyPair;

public class PhysicsContactBox2DJNI extends BodyPair {
   // Shared buffers that the native side fills with contact data and the two bodies.
   static final float[] scratch = new float[2];
   /**
    * The pre-solve and post-solve contacts in this package use the same bodies array.
    */
   static final PhysicsBody[] bodies = new PhysicsBody[2];
   private final long nativeContact = this.newContact();

   protected native long newContact();

   public void processContact(long address) {
      // The native side writes both bodies into the shared array, and they are read straight back.
      this.setNativeContact(this.nativeContact, address, bodies);
      this.setBodies(bodies[0], bodies[1]);
   }

   protected native void setNativeContact(long contactPtr, long address, PhysicsBody[] outBodies);
}
