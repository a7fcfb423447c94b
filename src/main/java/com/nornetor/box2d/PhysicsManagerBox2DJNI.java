/*
 * Factory for the Box2D JNI bodies, joints and worlds; the constructor first sets up the native
 * manager.
 */
package com.nornetor.box2d;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.physics.PhysicsJoint;
import com.nornetor.jmes.math.vec.VecF3D;

import app.physics.joint.JointState;
import app.physics.joint.PhysicsWorld;

import l4.PhysicsManager;

public class PhysicsManagerBox2DJNI extends PhysicsManager {
   public PhysicsManagerBox2DJNI() {
      this.newManager();
   }

   public native void newManager();

   @Override
   public PhysicsBody createBody(JointState def) {
      return new PhysicsBodyBox2DJNI(def);
   }

   @Override
   public PhysicsJoint createConstraint(int type) {
      // The type argument is ignored, so every constraint is a revolute joint.
      return new PhysicsJointRevoluteBox2DJNI();
   }

   @Override
   public PhysicsWorld createWorldWithBounds(int maxBodies, int maxPairs, VecF3D gravity) {
      return new PhysicsWorldBox2DJNI(maxBodies, maxPairs, gravity);
   }
}
