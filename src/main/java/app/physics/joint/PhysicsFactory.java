package app.physics.joint;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.physics.PhysicsJoint;
import com.nornetor.jmes.math.vec.VecF3D;

import ads.sort.Disposable;

/**
 * Factory for physics bodies, worlds and constraints.
 */
public abstract class PhysicsFactory implements Disposable
{
  /** New body object with a transform. */
   public abstract PhysicsBody createBody(JointState owner);

   /** New physics world. */
   public  abstract PhysicsWorld createWorld(VecF3D flags);
  
   /** New physics world with two extra settings. */
   public  abstract PhysicsWorld createWorldWithBounds(int numSubSteps, int numIters, VecF3D flags);
  
   /** Finalize resources created earlier. */
   @Override
   public void destroy()
   { }
   /**
    * Creates a joint for an integer kind; the helpers below pass 1 for a slider and 3 for a
    * distance joint.
    */
   public abstract PhysicsJoint createConstraint(int kind);
   
   /** New distance joint between two anchors. */
   public DistanceJoint createDistanceJoint(PhysicsBody body1, PhysicsBody body2, final float ax, final float ay, final float bx, final float by)
   {
      PhysicsJoint result;

      // Anchors lie in the z = 0 plane; only x and y are given.
      VecF3D anchor1 = new VecF3D(ax, ay, 0);
      VecF3D anchor2 = new VecF3D(bx, by, 0);
      {
         // kind 3 creates a distance joint
         result = createConstraint(3);
         // The cast throws ClassCastException if kind 3 yields another joint type.
         final DistanceJoint p = (DistanceJoint) result;
         result.setBody(0, body1);
         result.setBody(1, body2);
         p.setAnchors(anchor1, anchor2);
      }
      return (DistanceJoint) result;
   }
   
   /** New enabled slider joint between two anchors. */
   public SliderJoint createSliderJoint(PhysicsBody body1, PhysicsBody body2, final float ax, final float ay, final float bx, final float by)
   {
      PhysicsJoint result;

      VecF3D anchor1 = new VecF3D(ax, ay, 0);
      VecF3D anchor2 = new VecF3D(bx, by, 0);
      {
         // kind 1 creates a slider joint
         result = createConstraint(1);
         final SliderJoint p = (SliderJoint) result;
         result.setBody(0, body1);
         result.setBody(1, body2);
         p.setAnchors(anchor1, anchor2);
      }
      
      // Unlike createDistanceJoint, this enables the joint before returning it.
      result.setFeedback(true);
      return (SliderJoint) result;
   }
}
