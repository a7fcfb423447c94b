package app.physics.joint;

import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Joint that pulls two body points together a little.
 */
public abstract class MultiPointJoint extends BodyPair
{
   /** Another attachment for one A/B pair of bodies. */
   public abstract void setPoint(VecF3D bodyAPoint, int bodyBIndex);

   /** Another attachment for one A/B pair of bodies. */
   public abstract void setAnchor(VecF3D currentPosition);

   /** One of the points connecting the bodies. */
   public abstract float getPointWeight(int index);
   /** The total weight for all points. */
   public final float getTotalWeight()
   {
      // Sums the weights of points 0 to getPointCount() - 1; no points gives 0, and weights 0.5
      // and 1.5 give 2.
      float result = 0;
      final int endIndex = getPointCount();
      for (int index = 0; endIndex > index; ++index)
         result += getPointWeight(index);
      return result;
   }

   /** Number of points in this spring. */
   public abstract int getPointCount();
}
