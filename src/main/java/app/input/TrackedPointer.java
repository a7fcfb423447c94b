/*
 * Adds per-gesture tracking to Shape3D's sample history. update stores each sample's action in
 * slotMap at the slot insertSample returns. It also keeps the gesture's start position, largest x
 * and y offsets, start time and active flag bits. Action 16 starts a gesture and clears the
 * offsets and sample buffer. Action 32 clears the given flag bits. getCurrentType reads the action
 * stored at currentIndex.
 */
package app.input;

import app.ring.CircularIndex;

public class TrackedPointer
   extends Shape3D
{
   private boolean tracked;
   private long startTime;
   private boolean moved;
   private float startX;
   private float startY;
   private float maxDx;
   private float maxDy;
   private int [] slotMap;
   private int flagBits;
   
   
   public TrackedPointer()
   {
      super( 2 );
   }
   
   
   @Override
   public void reset()
   {
      super.reset();
      startTime = 0;
      flagBits = 0;
      moved = false;
      tracked = false;
   }
   
   
   @Override
   protected void resize(
      final int newSize,
      final CircularIndex newBuffer )
   {
      // The old map is taken before super.resize so its actions can be copied into the new
      // slotMap.
      final int [] oldMap = slotMap;
      super.resize( newSize, newBuffer );
      copyData( oldMap, slotMap, newBuffer, 1 );
   }


   @Override
   protected void allocate( final int size )
   {
      super.allocate( size );
      slotMap = new int[size];
   }
   

   public final int getCurrentType()
   {
      return slotMap[currentIndex()];
   }
   
   
   /**
    *  Records a sample; action 16 starts a new gesture,
    *  action 32 clears the given flags.
    */
   public void update(
      final int action,
      final float x,
      final float y,
      final long stamp,
      final int flags )
   {
      if ( action == 16 )
      {
         startX = x;
         startY = y;
         maxDx = 0;
         maxDy = 0;
         moved = false;
         getBuffer().reset();
         // The start time is taken only when no flag bits remain from an earlier press, so an
         // overlapping press keeps the first start.
         if ( flagBits == 0 )
         {
            startTime = stamp;
         }
         flagBits |= flags;
      }
      else if ( action == 32 )
      {
         flagBits = ( flagBits & ( ~flags ) );
      }

      // Example: start x 100, then samples at 130 and 110 leave maxDx at 30.
      final float dx = Math.abs( x - startX );
      if ( dx > maxDx )
      {
         maxDx = dx;
      }

      final float dy = Math.abs( y - startY );
      if ( dy > maxDy )
      {
         maxDy = dy;
      }

      final int index =
         insertSample( x, y, 0, stamp );

      // The action goes in the same slot as the sample, keeping slotMap aligned with the parent's
      // buffer.
      slotMap[index] = action;
   }
   
   
   public float getMaxDelta( final int index )
   {
      return index == 0 ? maxDx : maxDy;
   }
   
   
   public final int getDuration()
   {
      // The newest sample's stamp minus the gesture start, in milliseconds, truncated to int.
      return (int) ( super.getTimestamp() - startTime ); 
   }

   
   public final boolean isTracked()
   {
      return tracked;
   }
   
   
   public final boolean isMoved()
   {
      return moved;
   }


   public final void markMoved()
   {
      moved = true;
   }


   /**
    * Starts the gesture's offsets over from the newest sample: isInRange and isMoved measure
    * from here on.
    */
   public final void clearTracking()
   {
      startX = getX();
      startY = getY();
      maxDx = 0;
      maxDy = 0;
      moved = false;
   }


   public final void setTracked( final boolean value )
   {
      this.tracked = value;
   }
}
