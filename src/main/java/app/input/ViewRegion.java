/*
 * Pooled motion event holding a view rectangle and a quaternion, filled by
 * InputManager.queueMotion.
 */
package app.input;

import math.Quaternion;

public class ViewRegion
   extends InputNode
{
   float minX;
   float minY;
   float maxX;
   float maxY;
   final float [] matrix = Quaternion.create();
   
   
   public ViewRegion( final InputManager owner )
   {
      super( owner );
   }
}
