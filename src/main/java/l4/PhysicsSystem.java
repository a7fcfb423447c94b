package l4;

import com.nornetor.jmes.math.vec.VecF3D;

import app.physics.joint.PhysicsWorld;

import ads.util.ObjectBlockList;

/**
 * A physics world run by a native engine: each step goes to the engine as a rate in hertz with
 * the solver's iteration counts, and the engine hands back the bodies it moves.
 */
public abstract class PhysicsSystem extends PhysicsWorld
{
   /** Held as given; the native engine takes only its x and y. */
   private final VecF3D gravity = new VecF3D();
   private final int velocityIterations;
   private final int positionIterations;
   /** Length of the step being run, from prepareStep. */
   private int stepMs;

   public PhysicsSystem(int velocityIterations, int positionIterations, VecF3D gravity)
   {
      this.velocityIterations = velocityIterations;
      this.positionIterations = positionIterations;
      this.gravity.set(gravity);
   }

   /** Copies this world's gravity into out. */
   @Override
   public void copyGravityTo(VecF3D out)
   {
      out.set(gravity);
   }

   @Override
   protected void prepareStep(int deltaMs)
   {
      stepMs = deltaMs;
   }

   /** Steps the native world, then lists the bodies it moves. A step of no time is not run. */
   @Override
   protected void solve(ObjectBlockList bodies)
   {
      if (stepMs > 0)
         // e.g. a 33 ms step runs at 30 Hz; a step longer than a second still runs at 1 Hz.
         processWorld(Math.max(1, Math.round(1000f / stepMs)), velocityIterations, positionIterations);
      collectActiveBodies(bodies);
   }

   /** Advance the native world by 1/hertz seconds. */
   protected abstract void processWorld(int hertz, int velocityIterations, int positionIterations);

   /** Add the bodies that the native world moves. */
   protected abstract void collectActiveBodies(ObjectBlockList bodies);
}
