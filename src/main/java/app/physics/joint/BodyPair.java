package app.physics.joint;

import com.nornetor.jmes.math.physics.PhysicsBody;

/**
 * Base for joint and collision constraint between two bodies.
 */
public class BodyPair
{
   /** One of two bodies involved in a joint. */
   public final PhysicsBody getBodyA()
   {
      return bodyA;
   }

   /** One of two bodies involved in a joint. */
   public final PhysicsBody getBodyB()
   {
      return bodyB;
   }
   /** Specify a pair of bodies. */
   public void setBodies(PhysicsBody a, PhysicsBody b)
   {
      // Both bodies are replaced together; neither is checked, so null is stored as given.
      bodyA = a;
      bodyB = b;
   }
   
   /** Body in the pair. */
   protected PhysicsBody bodyA;

   /** Body in the pair. */
   protected PhysicsBody bodyB;
   
   
}
