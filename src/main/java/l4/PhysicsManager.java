package l4;

import com.nornetor.jmes.math.vec.VecF3D;

import app.physics.joint.PhysicsFactory;
import app.physics.joint.PhysicsWorld;

/**
 * Factory of a native physics engine. A world made without solver settings uses the iteration
 * counts Box2D recommends: 8 for velocities and 3 for positions.
 */
public abstract class PhysicsManager extends PhysicsFactory
{
   private static final int VELOCITY_ITERATIONS = 8;
   private static final int POSITION_ITERATIONS = 3;

   @Override
   public PhysicsWorld createWorld(VecF3D gravity)
   {
      return createWorldWithBounds(VELOCITY_ITERATIONS, POSITION_ITERATIONS, gravity);
   }
}
