/*
 * A plain Sprite subclass whose copy returns a new StyledRect built by the copy constructor.
 */
package app.effects;

import ads.request.Sprite;

public class StyledRect extends Sprite
{
   public StyledRect(String name, float size, float relTlX, float relTlY, float depth)
   {
      super(name, size, relTlX, relTlY, depth);
   }

   public StyledRect(StyledRect r)
   {
      super(r);
   }

   @Override
   public Object copy()
   {
      return new StyledRect(this);
   }

}
