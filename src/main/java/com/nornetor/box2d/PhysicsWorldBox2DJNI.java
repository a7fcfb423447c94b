/*
 * Owns one native world, created in the constructor from the gravity's x and y, and forwards
 * stepping, welding and active-body collection to it. The native side calls beginContact,
 * endContact, preSolve and postSolve with raw handles. Each call refills one reused wrapper and
 * hands it to the listener, so a wrapper's data lasts only until the next callback that uses it.
 */
package com.nornetor.box2d;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

import l4.PhysicsSystem;

import ads.util.ObjectBlockList;

public class PhysicsWorldBox2DJNI extends PhysicsSystem {
   final long nativeWorld;
   private final PhysicsContactBox2DJNI contact = new PhysicsContactBox2DJNI();
   private final PhysicsContactPreSolveBox2DJNI preSolveContact = new PhysicsContactPreSolveBox2DJNI();
   private final PhysicsContactPostSolveBox2DJNI postSolveContact = new PhysicsContactPostSolveBox2DJNI();
   /**
    * Fixed buffer of 256 slots; its length is passed to the native side as the capacity.
    */
   private Object[] activeBodies = new Object[256];

   public PhysicsWorldBox2DJNI(int maxBodies, int maxPairs, VecF3D gravity) {
      super(maxBodies, maxPairs, gravity);
      this.nativeWorld = this.newWorld(gravity.x, gravity.y);
   }

   @Override
   protected final void collectActiveBodies(ObjectBlockList activeBodies) {
      int count = this.addActiveBodies(this.nativeWorld, this.activeBodies, this.activeBodies.length);
      // A count of zero or less adds nothing.
      if (count > 0) {
         activeBodies.addArray(this.activeBodies, 0, count, 2);
      }
   }

   protected native int addActiveBodies(long worldPtr, Object[] out, int capacity);

   // Contact callbacks below are invoked from the native world.
   public void beginContact(long contactPtr) {
      // With no listener, the native contact is not read at all.
      if (this.listener != null) {
         this.contact.processContact(contactPtr);
         this.listener.onPairAdded(this.contact);
      }
   }

   public native long destroyWorld(long worldPtr);

   @Override
   public void destroy() {
      super.destroy();
      // The native world is destroyed only after super.destroy() returns.
      this.destroyWorld(this.nativeWorld);
   }

   public void endContact(long contactPtr) {
      if (this.listener != null) {
         this.contact.processContact(contactPtr);
         this.listener.onPairRemoved(this.contact);
      }
   }

   @Override
   public final void collide(PhysicsBody a, PhysicsBody b) {
      // Both bodies must be PhysicsBodyBox2DJNI; their handles go to the native weldBodies.
      this.weldBodies(this.nativeWorld, ((PhysicsBodyBox2DJNI)a).nativePtr, ((PhysicsBodyBox2DJNI)b).nativePtr);
   }

   public native long newWorld(float gravityX, float gravityY);

   public void postSolve(long contactPtr, long impulsePtr) {
      if (this.listener != null) {
         this.postSolveContact.processContact(contactPtr, impulsePtr);
         this.listener.onMultiPointAdded(this.postSolveContact);
      }
   }

   public void preSolve(long contactPtr, long manifoldPtr) {
      if (this.listener != null) {
         this.preSolveContact.processContact(contactPtr, manifoldPtr);
         this.listener.onMotorAdded(this.preSolveContact);
      }
   }

   protected native void processWorldNative(long worldPtr, int hertz, int velocityIterations, int positionIterations);

   @Override
   protected final void processWorld(int hertz, int velocityIterations, int positionIterations) {
      this.processWorldNative(this.nativeWorld, hertz, velocityIterations, positionIterations);
   }

   public native void weldBodies(long worldPtr, long bodyAPtr, long bodyBPtr);
}
