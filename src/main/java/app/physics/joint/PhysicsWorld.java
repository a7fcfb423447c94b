package app.physics.joint;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

import ads.util.ObjectBlockList;
import ads.sort.Disposable;
import ads.sort.IntListener;

/**
 * Runs physics simulations of rigid bodies and their joints.
 */
public abstract class PhysicsWorld implements IntListener, Disposable
{
   /** Queue a body whose position is pushed on the next step. */
   public void addBody(PhysicsBody b)
   {
      // Held until the next step; a body no longer in a world by then is skipped.
      pendingBodies.add(b);
   }
   /** Queue a pair of bodies for collision on the next step. */
   public final void addPair(PhysicsBody bodyA, PhysicsBody bodyB)
   {
      // Stored as consecutive entries, A then B, which collidePairs reads back two at a time.
      pairs.add(bodyA);
      pairs.add(bodyB);
   }

   public abstract void copyGravityTo(VecF3D v);

   /** Release resources. */
   @Override
   public void destroy()
   { }

   /** Notify any response that these two bodies have collided. */
   public abstract void collide(PhysicsBody bodyA, PhysicsBody bodyB);

   /** The counted bodies minus the sleeping ones. */
   public final int getAwakeCount()
   { return bodyCount - sleepingCount; }
   
   /** The total time passed to all steps. */
   public final int getStepCount()
   { return stepCount; }
   
   /** Callback for constraint. <b>null to disable.</b> */
   public final void setListener(ConstraintListener csl)   
   {
      listener = csl;
   }
  
   /** Advance the simulation by the given time. */
   @Override
   public void onIntValue(int deltaMs)
   {
      // Order per step: prepare, collide queued pairs, push queued positions, solve, then recount
      // awake and sleeping bodies.
      prepareStep(deltaMs);
      collidePairs();
      flushPendingBodies();
      
      // Cleared before solve so the counts cover only bodies the solver adds this step.
      workBodies.clear();
      solve(workBodies);
      countActiveBodies(workBodies);
      
      // Accumulates milliseconds, not steps; three steps of 16 ms give 48.
      stepCount += deltaMs;
   }

   /** Prepare a step of the given duration. */
    protected abstract void prepareStep(int deltaMs);

   /** Run the solver, filling the list with the bodies to count. */
   protected abstract void solve(ObjectBlockList bodies);

   /** Indicate how many bodies are counted and how many of them sleep. */
   protected void setBodyCounts(final int nAwake, final int nAsleep)
   {
      // Sleeping bodies are included in bodyCount, which is why getAwakeCount subtracts them.
      bodyCount = nAwake;
      sleepingCount = nAsleep;
   }
   
   /** Paired bodies (A / B / A / B / A / B / ... / A / B). */
   private ObjectBlockList pairs = new ObjectBlockList(8, 16);

   /** See addBody(PhysicsBody). */
   private ObjectBlockList pendingBodies = new ObjectBlockList(8, 16);

   private final ObjectBlockList workBodies = new ObjectBlockList(256, 512);

   /** Notified of new constraints. <b>NULL to disable.</b> */
   protected ConstraintListener listener;
   
   /** Count all active bodies. */
   private int bodyCount;

   /** Count only those bodies that go to sleep. */
   private int sleepingCount;

   /** Overall elapsed frame time. */
   private int stepCount;
   
   private void countActiveBodies(ObjectBlockList bodies)
   {
      int nAwake = 0;
      int nSleeping = 0;

      Object [] elements = bodies.getData();
      final int elementCount = bodies.size();
      for (int index=0; elementCount > index; ++index)
      {
         // updateSleep runs on every listed body, including ones that are not counted.
         final int flags = ((PhysicsBody) elements[index]).updateSleep();
         // bit 2 counts the body, bit 4 counts it as sleeping as well
         if (0 != (flags & 2))
         {
            ++nAwake;
            // Bit 4 counts only together with bit 2; a body with bit 4 alone is ignored.
            if (0 != (flags & 4))
               ++nSleeping;
         }
     }
      setBodyCounts(nAwake, nSleeping);
   }

   /** Push the positions of queued bodies that are still in a world. */
   private void flushPendingBodies()
   {
      final int elementCount = pendingBodies.size();
      for (int index=0; elementCount > index; ++index)
      {
         final PhysicsBody body = (PhysicsBody) pendingBodies.get(index);
         if (null != body.getWorld())
            body.pushPosition();
      }

      // Cleared after the pass, so each queued entry is handled on one step only.
      pendingBodies.clear();
   }
   

   /** Handle collisions. */
   private void collidePairs()
   {
      final int elementCount = pairs.size();
      // The index advances inside the loop body, two entries per pair.
      for (int index=0; elementCount > index;)
      {
         final PhysicsBody bodyA = (PhysicsBody) pairs.get(index++);
         final PhysicsBody bodyB = (PhysicsBody) pairs.get(index++);
         // The pair is dropped, not kept, if either body has left its world.
         if (null != bodyA.getWorld() && null != bodyB.getWorld())
      collide(bodyA, bodyB);
      }

      pairs.clear();
   }
}
