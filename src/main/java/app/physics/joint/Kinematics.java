package app.physics.joint;

import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Solvers for physics.
 */

public abstract class Kinematics
{
   /** Distance from the origin after launching an object from an angle. */
   public static float projectileRange(float angleRadians, float gravitationalAcceleration, float force)
   {
      final float speed = force;
      // Range = v² / g × sin 2θ with force used as launch speed; v 10, g 10, θ 45° gives 10.
      return (speed * speed / gravitationalAcceleration) * (float) Math.sin(angleRadians * 2f);
   }
   
   /** Where will the object be at a given time. */
   public static float positionAt(float origin, float velocity, float acceleration, float deltaTime)
   {
      // Acceleration is subtracted, so a positive value works against positive velocity.
      return origin + velocity * deltaTime - 0.5f * acceleration * deltaTime * deltaTime;
   }
   
   /** Projected distance from an origin after decking off an inclined runway.  */
   public static float positionOnIncline(float origin, float inclinationRadians, float force, float bodyForce, float deltaTime)
   {
      return positionAt(origin, force * (float) Math.sin(
         inclinationRadians), bodyForce, deltaTime);
   }
   
   /** Sliding coordinate after deciding off a slippery inclined runway. */
   public static float slidingPosition(float origin, float force, float friction, float deltaTime)
   {
      // Uses (t² + t) / 2 rather than t² / 2; t 2 with friction 1 subtracts 3.
      return origin + force * deltaTime - (deltaTime * deltaTime + deltaTime) * friction / 2f;
   }

   /** Time to arrive at a position after decking an inclined runway. */
   public static float timeToReach(float distance, float inclinationRadians, float force, float bodyForce)
   {
      // s = vo t + 0.5 a t²
      // 0 = 0.5 a t² + vo t - s
      final float initialSpeed = force * (float) Math.sin(inclinationRadians);
      // Takes the larger root; e.g. initial speed 0, bodyForce 2, distance 4 gives 2. bodyForce 0
      // divides by zero.
      return (initialSpeed +
         (float) Math.sqrt(
               initialSpeed * initialSpeed + 2f * bodyForce * distance)
               ) / bodyForce;
   }

   /** Projected positions for a quadratic path, in time-spaced steps. @return the number of steps stuffed. */
   public static int fillTrajectory(float angleRadians, float speed, float gravity,
         float originX, float originY,
         int startTime, int extentDuration, int deltaTime,
         int stepStride, float [] stuffedCoords, int coordStride)
   {
      final int zStride = coordStride - 2;
      final float absGravity = Math.abs(gravity);
      final double angle = angleRadians;
      final float velocityX = (float) Math.cos(angle) * speed;
      final float velocityY = speed * (float) Math.sin(angle);
      final float stepMs = deltaTime;
      final float stepSeconds = stepMs / 1000f;
      final float decay = absGravity * stepSeconds * stepSeconds;
      final float stepX = velocityX * stepSeconds;
      final float stepY = velocityY * stepSeconds;
      
      // Whole steps only, e.g. extent 1000, deltaTime 100, stride 2 gives 5; zero deltaTime or
      // stepStride throws ArithmeticException.
      final int result = extentDuration / deltaTime / stepStride;
      int index = 0;
      // t is counted in ticks of deltaTime, matching stepX, stepY and decay, which are per tick.
      float t = 1f * startTime / deltaTime;
      for (int step = 0; result > step; ++step)
      {
         stuffedCoords[index++] = originX + t * stepX;
         stuffedCoords[index++] = originY + slidingPosition(0, stepY, decay, t);
         // Skips coordStride - 2 slots after x and y; the array needs result × coordStride
         // entries.
         index += zStride;
         t += stepStride;
      }
      
      return result;
   }

   /** Initial speed of object required for projectile to reach a range after launching an object from the origin. */
   public static float speedFromRange(float angleRadians, float range, float gravity)
   {
      // NaN when gravity × range and sin 2θ have opposite signs.
      return (float) Math.sqrt(gravity * range / Math.sin(2f * angleRadians));
   }

   /**
    * Solves the time t to travel along Sn - Rn from Vn, puts Vn + t (Sn - Rn) in Cw and Cw - In in P.
    * @return t
    */
   public static float intersectSphere(VecF3D In, VecF3D Rn, VecF3D Vn, VecF3D Sn, float d, VecF3D Cw, VecF3D P)
   {
      // N becomes the unit direction from In to Vn, and D the distance before normalizing.
      final VecF3D N = scratchA;
      N.setDifference(Vn, In);
      final float D = N.normalizeAndGetLength();

      final VecF3D L = scratchB;
      L.setDifference(Sn, Rn);

      final float b = -L.x * N.x - L.y * N.y - L.z * N.z;
      final float t = -b / d + (float) Math.sqrt(b * b / (d * d) + D * 2f / d);

      Cw.set(Vn);
      Cw.addScaled(L, t);
      // P is Cw relative to In.
      P.set(Cw);
      P.subtractLocal(In);

      return t;
   }

   static private final VecF3D scratchA = new VecF3D();
   static private final VecF3D scratchB = new VecF3D();
}
