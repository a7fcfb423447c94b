/*
 * A level type whose constructors pass a level with the label IndexLabels gives for it, or copy
 * another instance.
 */
package app.effects;

import ads.request.IndexLabels;
import ads.request.LayeredLevel;

public abstract class AbstractPrimitive extends LayeredLevel
{
   public AbstractPrimitive(int level)
   {
      super(level, IndexLabels.labelFor(level));
   }

   public AbstractPrimitive(AbstractPrimitive other)
   {
      super(other);
   }
}
