/*
 * Implements MathBackend by passing each call straight to java.lang.Math, or to
 * Float.intBitsToFloat for the bit conversion, with no range checks of its own.
 */
package app.math2;

import app.math.MathBackend;

public class MathFunctions extends MathBackend {

   @Override
   public double acos(double f)
   {
      return Math.acos(f);
   }


   @Override
   public double asin(double f)
   {
      return Math.asin(f);
   }


   @Override
   public double atan(double f)
   {
      return Math.atan(f);
   }


   @Override
   public double atan2(double f, double g)
   {
      // The first argument is the y part and the second the x part, as Math.atan2 expects.
      return Math.atan2(f, g);
   }


   @Override
   public float intBitsToFloat(int i)
   {
      return Float.intBitsToFloat(i);
   }


   @Override
   public double pow(double f, double g)
   {
      return Math.pow(f, g);
   }
}
