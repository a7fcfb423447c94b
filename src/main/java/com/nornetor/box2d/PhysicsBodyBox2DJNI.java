/*
 * Wraps a native Box2D body behind the engine's NativePhysicsBody interface. Each instance creates
 * its native body once, during field initialization, and keeps the handle in nativePtr, which
 * every native call takes first. Getters fill static float buffers through native calls and copy
 * the values into the caller's vector or transform, with z forced to zero. updateNative turns the
 * body's shapes into float arrays and sends them, together with the handle of the world passed in,
 * to the native side.
 */
package com.nornetor.box2d;

import com.nornetor.jmes.math.vec.VecF3D;

import app.math.MathUtil;

import app.geom3d.BoundingBox2;
import app.geom3d.Circle;
import app.geom3d.Polygon2D;
import app.geom3d.Shape;

import app.physics.joint.JointState;
import app.physics.joint.PhysicsWorld;

import l4.NativePhysicsBody;
import l4.PhysicsSystem;

import app.transform.Transform;

public class PhysicsBodyBox2DJNI extends NativePhysicsBody {
   // Reused buffers filled by the native getters.
   private static final float[] transformBuffer = new float[4];
   /**
    * Both buffers are static and shared by every instance, so a reading must be copied out before
    * the next native getter on any body overwrites it.
    */
   private static final float[] velocityBuffer = new float[2];
   /**
    * Field initializers run after the superclass constructor returns, so createBody sees the
    * definition the superclass stored. A copy made through the copy constructor therefore gets a
    * native body of its own.
    */
   final long nativePtr = this.createBody(this.definition);

   public PhysicsBodyBox2DJNI(PhysicsBodyBox2DJNI other) {
      super(other);
   }

   public PhysicsBodyBox2DJNI(JointState def) {
      super(def);
   }

   // The native body is always built from this body's own definition.
   protected final long createBody(JointState def) {
      // The def parameter is not read; the eight fields of this.definition go to newBody in this
      // order.
      JointState state = this.definition;
      return this.newBody(state.index, state.paused, state.gain, state.scale, state.offsetX, state.offsetY, state.offsetZ, state.active);
   }

   @Override
   public Object copy() {
      return new PhysicsBodyBox2DJNI(this);
   }

   public native void applyForce(long bodyPtr, float x, float y);

   public native void applyLinearImpulse(long bodyPtr, float x, float y);

   @Override
   public final boolean checkCollision(Transform outBuffer) {
      // If getTransform returns false, outBuffer is left unchanged and false is returned.
      if (this.getTransform(this.nativePtr, transformBuffer)) {
         outBuffer.setTranslation(transformBuffer[0], transformBuffer[1], 0.0F);
         // Entries 0 and 1 become the translation with z set to 0. Entries 2 and 3 are combined by
         // MathUtil.angleOf into component 2.
         outBuffer.setComponent(2, MathUtil.angleOf(transformBuffer[2], transformBuffer[3]));
         return true;
      } else {
         return false;
      }
   }

   protected native boolean forcesActive(long bodyPtr, float sleepSpeed, float sleepSpeed2);

   public native float getAngularVelocity(long bodyPtr);

   public native float getGravityScale(long bodyPtr);

   public native void getLinearVelocity(long bodyPtr, float[] out);

   @Override
   public final float getExtent() {
      return this.getGravityScale(this.nativePtr);
   }

   @Override
   public final void getLinearVelocity(VecF3D velocity) {
      // Sends the vector's x and y to the native applyForce; z is ignored and nothing is written
      // back into velocity.
      this.applyForce(this.nativePtr, velocity.x, velocity.y);
   }

   @Override
   public final float getSpeed() {
      return this.getAngularVelocity(this.nativePtr);
   }

   public native boolean getTransform(long bodyPtr, float[] out);

   @Override
   protected final boolean isBelowSleepThreshold(float sleepSpeed, float sleepSpeed2) {
      return this.forcesActive(this.nativePtr, sleepSpeed, sleepSpeed2);
   }

   @Override
   protected final boolean isNativeCreated() {
      return this.isBodyNativeCreated(this.nativePtr);
   }

   protected native boolean isBodyNativeCreated(long bodyPtr);

   @Override
   protected final void onRemovedFromWorld(PhysicsWorld world) {
      PhysicsWorldBox2DJNI box2dWorld = (PhysicsWorldBox2DJNI)world;
      this.removeFromWorld(this.nativePtr, box2dWorld.nativeWorld);
   }

   protected native long newBody(int index, boolean paused, float gain, float scale, float offsetX, float offsetY, float offsetZ, boolean active);

   protected native void removeFromWorld(long bodyPtr, long worldPtr);

   @Override
   public void getPosition(VecF3D out) {
      // The native getLinearVelocity fills velocityBuffer, which is then copied into out with z
      // set to 0.
      this.getLinearVelocity(this.nativePtr, velocityBuffer);
      out.x = velocityBuffer[0];
      out.y = velocityBuffer[1];
      out.z = 0.0F;
   }

   public native void setAngularVelocity(long bodyPtr, float velocity);

   public native void setLinearVelocity(long bodyPtr, float x, float y);

   @Override
   public final void setLinearVelocity(VecF3D velocity) {
      this.applyLinearImpulse(this.nativePtr, velocity.x, velocity.y);
   }

   @Override
   public final void setDensity(float density) {
      this.setAngularVelocity(this.nativePtr, density);
   }

   protected native void updateBodyNative(long bodyPtr, long worldPtr, boolean flag, float inverseMass, Object[] shapes);

   @Override
   public final void setPosition(VecF3D value) {
      this.setLinearVelocity(this.nativePtr, value.x, value.y);
   }

   public native void setTransform(long bodyPtr, float x, float y, float angle);

   @Override
   public final void resolveContacts(Transform transform) {
      this.setTransform(this.nativePtr, transform.getAxis(0), transform.getAxis(1), transform.getComponent(2));
   }

   @Override
   protected final void updateNative(PhysicsSystem world) {
      // A null world makes this a no-op; any other world must be a PhysicsWorldBox2DJNI, because
      // its nativeWorld is read below.
      if (world != null) {
         int size = this.getShapeCount();
         Object[] objs = new Object[size];

         // Each shape is handed to the native side as a plain float array.
         for (int a = 0; a < size; a++) {
            Shape s = this.getShape(a);
            // Example: a circle at (1, 2) with radius 0.5 becomes {1, 2, 0.5}, and a box from (0,
            // 0) to (4, 3) becomes {0, 0, 4, 3}.
            if (s instanceof Circle) {
               Circle c = (Circle)s;
               objs[a] = new float[]{c.centerX, c.centerY, c.radius};
            } else if (s instanceof BoundingBox2) {
               BoundingBox2 box = (BoundingBox2)s;
               objs[a] = new float[]{box.minX, box.minY, box.maxX, box.maxY};
            } else {
               // A shape that is neither a Circle nor a BoundingBox2 is cast to Polygon2D, so any
               // other Shape type throws ClassCastException.
               Polygon2D poly = (Polygon2D)s;
               objs[a] = poly.getCenterArray();
            }
         }

         // The array has one entry per shape, in getShape order.
         this.updateBodyNative(
            this.nativePtr, ((PhysicsWorldBox2DJNI)world).nativeWorld, this.containsAny(1), this.getInverseMass(), objs
         );
      }
   }
}
