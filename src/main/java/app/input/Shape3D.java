package app.input;

import app.ring.CircularIndex;

/**
 * Ring of the latest samples of a moving point: its x and y, an int tag and a time stamp in
 * milliseconds for each sample. Once the ring is full a new sample replaces the oldest one.
 */
public class Shape3D
{
   private CircularIndex buffer;
   private float [] coords;
   private int [] tags;
   private long [] stamps;


   /**
    * allocate runs from here, so a subclass override of it runs before the subclass's own field
    * initializers.
    */
   public Shape3D( final int capacity )
   {
      allocate( capacity );
      buffer = new CircularIndex( capacity );
   }


   /**
    * Forgets every sample; the capacity stays.
    */
   public void reset()
   {
      buffer.reset();
   }


   /**
    * Allocates the sample arrays for size samples. Subclasses that keep more per-sample data
    * allocate it here as well.
    */
   protected void allocate( final int size )
   {
      coords = new float[size * 2];
      tags = new int[size];
      stamps = new long[size];
   }


   /**
    * Reallocates the samples for newSize slots and moves the stored ones over, oldest first into
    * slot 0. index tells where the samples sit in the old arrays and is left unchanged, so that
    * subclasses can move their own per-sample data with the same index afterwards. newSize must
    * hold all stored samples.
    */
   protected void resize(
      final int newSize,
      final CircularIndex index )
   {
      final float [] oldCoords = coords;
      final int [] oldTags = tags;
      final long [] oldStamps = stamps;
      allocate( newSize );
      copyData( oldCoords, coords, index, 2 );
      copyData( oldTags, tags, index, 1 );
      final int count = copyData( oldStamps, stamps, index, 1 );
      final CircularIndex resized = new CircularIndex( newSize );
      resized.restore( newSize, count );
      buffer = resized;
   }


   /**
    * Copies the samples that index marks as readable from one array to another, oldest first,
    * stride values per sample. A null source copies nothing.
    *
    * @return the number of samples copied
    */
   protected static int copyData(
      final Object from,
      final Object to,
      final CircularIndex index,
      final int stride )
   {
      if ( from == null )
      {
         return 0;
      }
      return index.copyTo( from, to, stride );
   }


   public final CircularIndex getBuffer()
   {
      return buffer;
   }


   /**
    * Slot of the newest sample, or -1 while there is none.
    */
   public final int currentIndex()
   {
      return buffer.indexFromNewest( 0 );
   }


   /**
    * Stores a sample as the newest one.
    *
    * @return the slot the sample was stored in
    */
   public final int insertSample(
      final float x,
      final float y,
      final int tag,
      final long stamp )
   {
      final int index = buffer.claim();
      coords[index * 2] = x;
      coords[index * 2 + 1] = y;
      tags[index] = tag;
      stamps[index] = stamp;
      return index;
   }


   /**
    * Coordinate of the newest sample on axis 0 (x) or 1 (y); 0 while there is no sample.
    */
   public final float getPosition( final int axis )
   {
      final int index = currentIndex();
      return index < 0 ? 0.0F : coords[index * 2 + axis];
   }


   public final float getX()
   {
      return getPosition( 0 );
   }


   public final float getY()
   {
      return getPosition( 1 );
   }


   /**
    * Time stamp of the newest sample; 0 while there is no sample.
    */
   public long getTimestamp()
   {
      final int index = currentIndex();
      return index < 0 ? 0L : stamps[index];
   }


   /**
    * Speed along axis 0 (x) or 1 (y) in units per second, measured from the sample span steps
    * back to the newest one. It is 0 when fewer samples are stored or no time passed between
    * them.
    */
   public final float getVelocity(
      final int axis,
      final int span )
   {
      final int newest = buffer.indexFromNewest( 0 );
      final int older = buffer.indexFromNewest( span );
      if ( newest < 0 || older < 0 )
      {
         return 0.0F;
      }
      final long time = stamps[newest] - stamps[older];
      if ( time <= 0 )
      {
         return 0.0F;
      }
      return ( coords[newest * 2 + axis] - coords[older * 2 + axis] ) * 1000.0F / time;
   }


   /**
    * Puts the movement from the previous sample to the newest one into out[0] (x) and out[1]
    * (y).
    *
    * @return false, leaving out untouched, while fewer than two samples are stored
    */
   public final boolean fillDelta( final float [] out )
   {
      final int newest = buffer.indexFromNewest( 0 );
      final int previous = buffer.indexFromNewest( 1 );
      if ( newest < 0 || previous < 0 )
      {
         return false;
      }
      out[0] = coords[newest * 2] - coords[previous * 2];
      out[1] = coords[newest * 2 + 1] - coords[previous * 2 + 1];
      return true;
   }
}
