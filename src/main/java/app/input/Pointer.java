/*
 * Pointer slot of an InputManager; its id is the slot number, and -1 when free. reset frees it,
 * and acquirePointer binds it with activate. isInRange turns the offsets and duration from
 * TrackedPointer into tap detection. Coordinates go through the CoordinateMapper and Ray3D that
 * group selects from the arrays given to setTargets. setTargets must therefore run before
 * applyTransform or transformCoords.
 */
package app.input;

import app.geom3d.Ray3D;
import app.layout.CoordinateMapper;
import app.resid.HasId;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 *  A tracked pointer bound to its InputManager
 */

public class Pointer
   extends TrackedPointer
   implements HasId
{
   private final InputManager owner;
   private int group;
   private int slot;
   private int startTime2;
   private float pressure;
   /**
    * Set by InputManager on each touch event from that event's bit 4.
    */
   boolean moved2;
   private CoordinateMapper [] handles;
   private Ray3D [] shapes;


   public Pointer( final InputManager owner )
   {
      this.owner = owner;
   }


   public final InputManager getOwner()
   {
      return owner;
   }


   @Override
   public void reset()
   {
      activate( -1, 0 );
   }
   

   public final void applyTransform( final VecF3D result )
   {
      shapes[group].pointAt( result, pressure );
   }
   
   
   void activate( final int slot, final int startTime )
   {
      // TrackedPointer.reset clears the gesture start time, flags and tracked state before the new
      // id is bound.
      super.reset();
      setSlot( slot );
      startTime2 = startTime;
      moved2 = false;
   }


   public boolean isInRange()
   {
      final float dx = getMaxDelta( 0 );
      final float dy = getMaxDelta( 1 );
      // A tap stays in range while both largest offsets are within the zoom and the duration is at
      // most getMaxPressDuration (250). With zoom 40, offsets of 30 and 10 after 200 stay in range.
      final float THRESHOLD = owner.getZoom();
      return ( ( dx <= THRESHOLD ) &&
         ( dy <= THRESHOLD ) &&
         ( getDuration() <= owner.getMaxPressDuration() ) );
   }


   public final boolean isEnabled()
   {
      return true;
   }


   public final boolean isMoved2()
   {
      return moved2;
   }


   /**
    *  mode 1 maps the coordinates, any other mode unmaps them
    */
   public void transformCoords(
      final float [] coords,
      final int count,
      final int mode )
   {
      // count is a number of x,y pairs: count 2 rewrites coords[0] to coords[3].
      final int end = ( count * 2 );
      for ( int x = 0; x < end; x += 2 )
      {
         if ( mode == 1 )
         {
            coords[x] = handles[group].mapX( coords[x] );
            coords[x+1] = handles[group].mapY( coords[x+1] );
         }
         else
         {
            coords[x] =
               handles[group].unmapX( coords[x] );
            coords[x+1] =
               handles[group].unmapY( coords[x+1] );
         }
      }
   }


   public final void toScreen( final float [] inOut )
   {
      // Mode 0 unmaps the single pair in inOut; toWorld below maps it with mode 1.
      transformCoords( inOut, 1, 0 );
   }


   public final void toWorld( final float [] inOut )
   {
      transformCoords( inOut, 1, 1 );
   }


   public void setSlot( final int id )
   {
      this.slot = id;
   }


   public void setPressure( final float pressure )
   {
      this.pressure = pressure;
   }
   

   public final void setTargets(
      final Ray3D [] shapes,
      final CoordinateMapper [] handles )
   {
      this.shapes = shapes;
      this.handles = handles;
   }
   

   public final void setGroup( final int group )
   {
      this.group = group;
   }


   @Override
   public final int getId()
   {
      return slot;
   }


   public final int getStartTime()
   {
      return startTime2;
   }
   

}
