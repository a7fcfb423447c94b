package app.physics.joint;

/**
 * Mutable joint state variables.
 */

public class JointState
{
   public JointState(ConstraintGroup constraintGroup, int jointIndex)
   {
      owner = constraintGroup;
      index = jointIndex;
      scale = 1;
      offsetX = 0;
      offsetY = 0;
      offsetZ = 0;
      gain = 1;
      paused = false;
      // Going through setLimit keeps infinite in step with limit; reach starts unlimited.
      setLimit(Float.MAX_VALUE);
   }
 
   public final ConstraintGroup owner;
   public final int index;
   /** Reach limit for joints. */
   public float limit;
   public float offsetX;
   public float offsetY;
   public float offsetZ;
   public boolean paused;
   public float gain;
   public float scale;
   /** Nonzero if joint reach is infinite. */
   public float infinite;
   public boolean active;
   
   /** Set the reach limit; Float.MAX_VALUE means the reach is infinite. */
   public void setLimit(float dist)
   {
      limit = dist;
      // infinite is a 1/0 flag held as a float; assigning limit directly leaves it stale.
      infinite = (Float.MAX_VALUE == limit) ? 1 : 0;
   }
}
