/*
 * Named value whose name starts as the label and can be changed, and whose fixed id is the alias,
 * or the label when no alias is given.
 */
package ads.request;

import app.resid.Named;

public class NamedTarget implements Named
{
   private String name;
   private final String id;

   public NamedTarget(final String label, final String alias)
   {
      setName(label);
      if (alias != null)
         this.id = alias;
      else
         this.id = label;
   }
   
   public void setName(final String name)
   {
      this.name = name;
   }

   @Override
   public String getName()
   {
      return name;
   }
}
