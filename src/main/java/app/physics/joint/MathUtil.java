package app.physics.joint;

/**
 * Physics math helpers.
 */
public abstract class MathUtil
{
   /** Divide one float by another. */
   public static float divide(float numerator, float denominator)
   {
      // Float division: a zero denominator gives infinity or NaN, not an exception.
      return numerator / denominator;
   }
}
