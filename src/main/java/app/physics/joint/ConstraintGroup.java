package app.physics.joint;

import java.util.Hashtable;

import app.resid.Named;
import app.geom3d.BoundingBox;
import app.geom3d.Shape;
import ads.sort.Copyable;

/**
 * Named group of constraints.
 */
public abstract class ConstraintGroup implements Named, Copyable
{
   /** Construct an empty group. */
   public ConstraintGroup() { }
   /** Construct a copy of another group. */
   public ConstraintGroup(ConstraintGroup src)
   {
      // The copy gets a distinct name, e.g. "arm" becomes "arm_COPY"; copying that copy appends
      // the suffix again.
      name = src.name + "_COPY";
      // The properties table is shared by reference, so changes through either group show in both.
      properties = src.properties;
   }
   
   private String name;
   
   /** One of the constraints. */
   public abstract Shape getConstraint(int index);
   
   /** The number of constraints. */
   public abstract int getConstraintCount();

   /** One property value of this group, or null if it is absent. */
   public final String getProperty(String propertyName)
   {
      String result = null;
      
      // A null table acts as an empty one; a stored value that is not a String fails the cast.
      if (null != properties && properties.containsKey(propertyName))
         result = (String) properties.get(propertyName);
      
      return result;
   }

   /** The properties of this group. */
   public final Hashtable getProperties()
   {
      // Returns the live table, which may be null.
      return properties;
   }

   /** The bounds of this group. */
   public abstract BoundingBox getBounds();
   
   /** The constraints for this group. */
   public abstract Shape[] getConstraints();
   
   /** Replace the properties of this group. */
   public void setProperties(Hashtable properties)
   {
      this.properties = properties;
   }

   private Hashtable properties;
   
   /** Set this group's name. */
   public void setName(String name)
   {
      this.name = name;
   }
   
   /** The name of this group. */
   @Override
   public final String getName()
   {
      return name;
   }
}
