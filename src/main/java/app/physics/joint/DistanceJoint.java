package app.physics.joint;

import com.nornetor.jmes.math.physics.PhysicsJoint;
import com.nornetor.jmes.math.vec.VecF3D;

import app.transform.Transform;

/**
 * Joint between two points on two other bodies.
 */
public abstract class DistanceJoint extends PhysicsJoint
{
   /** The body is it active? */
   @Override
   public final boolean isActive()
   {
      // Zero or negative stiffness switches the joint off even while the base joint is active.
      return super.isActive() && 0 < stiffness;
   }
   
// Transform
   
   /** Something that can scale and position this. */
   @Override
   protected void applyConstraint(Transform xform)
   { xform.translateByVec(0, getAnchorA()); }

    /** One of two points, with coordinates in their bodies' spaces, constrained to a distance apart from each other. */
   public final VecF3D getAnchorA()
   { return anchorA;  }

   /** One of two points, with coordinates in their bodies' spaces, constrained to a distance apart from each other. */
   public void setAnchors(VecF3D anchor1, VecF3D anchor2)
   {
      // Updates the existing anchor vectors in place; getAnchorA returns that same object, so
      // changing it moves the anchor.
      anchorA.set(anchor1);
      anchorB.set(anchor2);
   }
   
   /** The distance between the two points at the anchors. */
   public void setRestLength(float dist)
   { restLength = dist; }

   /** The joint is only active while this is positive. */
   public void setStiffness(float s)
   { stiffness = s; }

   private float restLength;
   private float stiffness;
   private VecF3D anchorA = new VecF3D();
   private VecF3D anchorB = new VecF3D();
}
