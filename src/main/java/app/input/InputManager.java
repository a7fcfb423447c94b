/*
 * Buffers touch, key and motion input arriving from any thread and delivers it in batches to one
 * SceneNode listener. Events come from small preallocated pools reused round-robin and are placed
 * in one of two ring buffers. Each onIntValue call swaps the buffers, then drains the filled one
 * on the calling thread. Draining updates Pointer state for touch events and a list of held keys
 * for key events. Tracked pointers left behind by the newest event get a synthetic action 512
 * event, dispatched in the same pass.
 */
package app.input;

import ads.attempt.AdAttempt;
import ads.config.AppEngine;
import ads.render.BitFlags;
import ads.sort.Disposable;
import ads.sort.IntListener;
import ads.util.IntBlockList;
import ads.util.LongBlockList;
import app.geom3d.Ray3D;
import app.layout.Pane;
import app.motion.MotionSensor;
import app.pool.ItemUtils;
import app.pool.PooledItem;
import app.property.PropertyBag;
import app.resid.ResourceIds;
import app.ring.CircularIndex;
import app.snapshot.FrameSnapshot;
import app.transform.Matrix4;
import log.Log;
import math.Quaternion;
import timing.FrameTimer;
import timing.TimedTask;

import java.util.Enumeration;

public abstract class InputManager
   extends BitFlags
   implements IntListener, Disposable
{
   /**
    * Set by every constructor run, so getInstance returns the most recently constructed manager.
    */
   private static InputManager current;
   /**
    * getMaxPressDuration returns this value, and Pointer.isInRange uses it as the longest press duration.
    */
   private final int maxPressDuration = 250;
   
   /**
    * Time of the last input pass
    */
   protected long lastUpdate;
   
   private final Matrix4 scratchRecord = new Matrix4();
   /**
    * Sized from NUM_POINTERS_MAX; dispatch claims these by id through acquirePointer, and reset
    * marks a slot free with id -1.
    */
   private final Pointer [] pointers;
   private final AdAttempt [] controllers;
   
   /**
    * The buffer producers write into; onIntValue swaps it under its own lock, so events enqueued
    * during a pass land in the other buffer.
    */
   private CircularIndex activeBuffer;
   private CircularIndex [] inputBuffers =
      new CircularIndex[2];
   /**
    * Parallel to inputBuffers: bufferEvents[i][k] holds the event for slot k claimed in
    * inputBuffers[i].
    */
   private PooledItem [][] bufferEvents =
      new PooledItem[2][];

   /**
    * Next key event slot in keyEvents, advanced only when an event is actually buffered; a slot
    * still in use drops the new event.
    */
   private int keyCursor;
   private TimedTask [] keyEvents =
      new TimedTask[8];

   /**
    * pointerQueue, releaseQueue and dataQueue are parallel lists of held keys: the key slot, its
    * state (always 1 here) and the press time, kept at the same index.
    */
   private IntBlockList pointerQueue =
      new IntBlockList( 16, 32 );
   private IntBlockList releaseQueue =
      new IntBlockList( 16, 32 );
   private final IntBlockList modeFlags =
      new IntBlockList( 2, 4 );
   private LongBlockList dataQueue = 
      new LongBlockList( 16, 32 );
   
   private int motionCursor;
   private ViewRegion [] motionEvents =
      new ViewRegion[16];
   
   private int touchCursor;
   private QueuedEvent [] touchEvents =
      new QueuedEvent[16];
   
   private PointerEnumerator pointerEnumerator =
      new PointerEnumerator();
   /**
    * Zoom and tap threshold; stays 40 until setAspect scales it by the aspect ratio.
    */
   private float baseSize = 40.0f;
   private float scale;
   
   /**
    * Sequence value for nextSequence, wrapping from Integer.MAX_VALUE back to 0.
    */
   private int counter;
   private long lastPressTime = Long.MIN_VALUE;
   private long lastInputTime = Long.MIN_VALUE;
   
   private app.gesture.SceneNode listener;
   private FrameTimer timer;
   private float sensitivity = 1.0f;
   private final AppEngine context;
   protected PropertyBag config;
   private final Object host;
   private Pane display;


   protected InputManager(
      final AppEngine context,
      final Object host )
   {
      // Published before the rest of construction, so getInstance can see a partly built manager.
      current = this;
      this.context = context;
      this.host = host;

      config = new PropertyBag( 8 );
      // The config is filled with defaults first, so the reads below see either these defaults or
      // a subclass's overrides.
      setDefaults( config );
      
      final PropertyBag config2 = getConfig(); 
      
      set( 2 );
      set( 64 );
      // Flag 32 is set only when the config asks for no tracked controllers.
      if ( config2.getInt( "NUM_TRACKED_CONTROLLERS" ) == 0 )
      {
         set( 32 );
      }

      // Two buffers of 20 slots each; the events array for each buffer has the same 20 slots.
      for ( int t=0; t < 2; t++ )
      {
         inputBuffers[t] =
            new CircularIndex( 20 );
         inputBuffers[t].setBlocked( true );
         bufferEvents[t] = new PooledItem[20];
      }

      activeBuffer = inputBuffers[0];

      for ( int e=0; e < keyEvents.length; e++ )
      {
         keyEvents[e] = new TimedTask( this );
      }
      
      for ( int m=0; m < motionEvents.length; m++ )
      {
         motionEvents[m] = new ViewRegion( this );
      }

      for ( int t=0; t < touchEvents.length; t++ )
      {
         touchEvents[t] = new QueuedEvent( this );
      }
      
      // The pool sizes are fixed here; pointers and controllers are never resized later.
      int count = 
         config2.getInt( "NUM_POINTERS_MAX" );
      pointers = new Pointer[count];
      for ( int p=0; p < count; p++ )
      {
         pointers[p] = new Pointer( this );
         pointers[p].reset();
      }
      
      count =
         config2.getInt( "NUM_TRACKED_CONTROLLERS" ); 
      controllers = new AdAttempt[count];
      for ( int c=0; c < count; c++ )
      {
         // createController is overridable; the default gives each controller a negative id from
         // encodeIndex and marks index 1 as primary.
         controllers[c] = createController( c );
      }
   }
   
   
   protected AdAttempt createController(
      final int index )
   {
      // Example: index 1 gets id -2 and is primary; index 0 gets id -1 and is not.
      return new AdAttempt( this,
         encodeIndex( index ), index == getPrimaryIndex() );
   }
   
   
   private int getPrimaryIndex()
   {
      return 1;
   }


   /**
    * Defaults switch every feature off: no pointer device, zero pointers and zero controllers;
    * subclasses override this to enable them.
    */
   protected void setDefaults( final PropertyBag config )
   {
      config.setBoolean( "POINTER_DEVICE_ENABLED", false );
      config.setInt( "NUM_POINTERS_MAX", 0 );
      config.setInt( "NUM_TRACKED_CONTROLLERS", 0 );
   }

   
   public final PropertyBag getConfig()
   {
      return config;
   }


   /**
    * return negative index
    */
   private static final int encodeIndex( final int index )
   {
      // Maps 0 to -1, 1 to -2 and so on; distinct indexes always give distinct negative ids.
      return -( index + 1 );
   }


   public static final boolean isSupportedKey(
      final int keyCode )
   {
      // Accepts the three explicitly listed codes, plus any code that mapKeyCode can translate.
      boolean ret = false;
      switch ( keyCode )
      {
      default:
         if ( mapKeyCode( keyCode ) != -1 )
         {
            ret = true;
         }
         break;

      case 65541:
         ret = true;
         break;

      case -2147483645:
         ret = true;
         break;

      case -2147483644:
         ret = true;
         break;
      }

      return ret;
   }
   
   
   public static final int mapKeyCode(
      final int keyCode )
   {
      // Only the four codes 65536 to 65539 translate, to 1, 3, 2 and 0; for example, 65537 gives
      // 3. Any other code gives -1.
      int ret = -1;
      switch ( keyCode )
      {
      default: break;

      case 65536:
         ret = 1;
         break;

      case 65537:
         ret = 3;
         break;

      case 65538:
         ret = 2;
         break;

      case 65539:
         ret = 0;
         break;
      }
      return ret;
   }


   public void setListener(
      final app.gesture.SceneNode listener )
   {
      this.listener = listener;
   }


   public void refresh()
   {
      // The result is discarded; the base getFrameSnapshot returns null.
      getFrameSnapshot();
   }


   public final long now()
   {
      return System.currentTimeMillis();
   }
   
   
   public FrameSnapshot getFrameSnapshot()
   {
      return null;
   }
   
   
   public void initTimer()
   {
      // The timer receives each onIntValue tick, follows pause and resume, and is destroyed by
      // destroy.
      timer = createTimer();
   }
   
   
   protected abstract FrameTimer createTimer();


   @Override
   public void destroy()
   {
      // Buffered events are discarded before the timer goes; after this, timer is null and the
      // timer calls in onIntValue, onPause and onResume are skipped.
      clearAll();
      if ( timer != null )
      {
         timer.destroy();
         timer = null;
      }
   }

   /**
    * Resets and recycles all buffered events, resets
    * all pointers and forgets the pressed keys.
    */
   public void clearAll()
   {
      // Both buffers are cleared under one lock, the one on the buffer active at the time of the
      // call.
      synchronized ( activeBuffer )
      {
         for ( int b=0; b < 2; b++ )
         {
            inputBuffers[b].reset();
            ItemUtils.resetAll( bufferEvents[b] );
         }
      }
      for ( int p=0; p < pointers.length; p++ )
      {
         pointers[p].reset();
      }
      pointerQueue.clear();
      releaseQueue.clear();
      dataQueue.clear();
   }
   
   
   /**
    * Updates the pointer or key state for the event,
    * hands it to the listener and recycles it.
    */
   private void dispatchEvent( final PooledItem event )
   {
      Pointer pointer = null;
      boolean deliver = true;
      
      if ( event instanceof QueuedEvent )
      {
         final QueuedEvent pte = (QueuedEvent) event;

         // Finds the pointer already bound to this id, or recycles a slot; the event's state
         // becomes the pointer's start time.
         pointer = acquirePointer(
            pte.pointerId, pte.state );
         pte.pointer = pointer;
         // The event's action and modifiers become the sample's action and flag bits in
         // TrackedPointer.update.
         pointer.update( pte.index, pte.x, pte.y,
            pte.stamp, pte.modifiers );
         
         // moved2 mirrors bit 4 of this event for the listener.
         pointer.moved2 = event.containsAny( 4 );
         
         // released within range: queue a click
         if ( ( event.index == 32 ) &&
            pointer.isInRange() )
         {
            // The click goes to activeBuffer, already swapped to the other buffer, so it is
            // dispatched on the next pass. It carries bit 2, and this release has bit 2 cleared.
            // As a result the pointer is reset after the click rather than after the release.
            final int flags = pte.getBits();
            queueTouch( 256,
               event.stamp, 2 | flags,
               pte.state, pte.pointerId, pte.x, pte.y,
               pte.modifiers );
               
            pte.setBits( flags & ( ~2 ) );
         }
         
         lastPressTime = event.stamp;
      }
      else if ( event instanceof TimedTask )
      {
         final TimedTask ke = (TimedTask) event;
         // For key events, depth holds the key slot that keys the held-key lists.
         final int slot = ke.depth;
         
         // Index 1 is a press. A first press adds the key with its press time. A repeated press is
         // delivered only while this manager has flag 2.
         if ( ke.index == 1 )
         {
            int index = pointerQueue.indexOf( slot );
            if ( index == -1 )
            {
               pointerQueue.add( slot );
               releaseQueue.add( 1 );
               dataQueue.add( event.stamp );
            }
            else
            {
               if ( releaseQueue.get( index )
                  != 1 )
               {
                  releaseQueue.setAt(
                     index, 1 );
               }
               else
               {                 
                  deliver = containsAny( 2 );
               }
            }
         }
         else if ( ke.index == 2 )
         {
            // Index 2 is a release. It restores the original press time into startTime and drops
            // the key from all three parallel lists together.
            int index = pointerQueue.indexOf( slot );
            if ( index != -1 )
            {
               ke.startTime = dataQueue.get( index );
               pointerQueue.removeAt( index );
               releaseQueue.removeAt( index );
               dataQueue.removeAt( index );
            }
         }

         // Only key events update lastInputTime, so isRecentlyActive reflects key input alone.
         lastInputTime = event.stamp;
      }
      
      if ( deliver )
      {
         // listener is never null here: dispatchEvent is reached only from drainBuffer within
         // onIntValue's listener branch.
         if ( listener.acceptsEvent( event ) )
         {
            listener.onEvent( event );
         }
      }
      
      if ( pointer != null )
      {
         // An event with bit 2 frees the pointer after the listener has seen it, so the listener
         // still reads the pointer's final state.
         if ( event.containsAll( 2 ) )
         {
            pointer.reset();
         }
      }
      
      // Resetting returns the event to its pool so the queue methods can reuse its slot.
      event.reset();
   }

   
   private void drainBuffer(
      final CircularIndex index,
      final PooledItem [] queue )
   {
      // The size is read once, so only events present at entry are drained; events queued during
      // dispatch into this same buffer wait for a later drain.
      for ( int size = index.getSize(); size > 0; size-- )
      {
         int pos = index.release();
         
         dispatchEvent( queue[pos] );
         
         // Clears the buffer's reference so the slot holds no stale event.
         queue[pos] = null;
      }
   }
   
   
   public final boolean enqueueOnBuffer(
      final PooledItem event )
   {
      return enqueue( event, activeBuffer );
   }
   
   
   public final void queueMotion(
      final int index,
      final long stamp,
      final int flags,
      final int state,
      final float minX,
      final float minY,
      final float maxX,
      final float maxY,
      final float [] record )
   {
      // The pool slot is reused only when free; otherwise the motion is dropped and the cursor
      // stays put.
      final ViewRegion event = motionEvents[motionCursor];
      if ( event.free )
      {
         event.index = index;
         event.stamp = stamp;
         event.setBits( flags );
         event.state = state;
         event.minX = minX;
         event.minY = minY;
         event.maxX = maxX;
         event.maxY = maxY;
         
         final float [] matrix = event.matrix;
         if ( record == null )
         {
            // With no record, the matrix is reset to the identity rather than keeping the last
            // user's data.
            Quaternion.setIdentity( matrix );
         }
         else
         {
            Quaternion.copy( matrix, record );
         }
         
         if ( enqueueOnBuffer( event ) )
         {
            // The cursor advances only after a successful enqueue, so a full buffer makes the same
            // slot be retried by the next call.
            if ( ++motionCursor >= motionEvents.length )
            {
               motionCursor = 0;
            }
         }
      }
   }
     
   
   /**
    * Sets or clears flag 16: whether what lies behind the current layer shows through. AppScreen
    * passes its back layer's transparency and GameWorldScene whether the world is enabled;
    * GlowSprite reads it.
    */
   public void setOption( final boolean value )
   {
      if ( value )
      {
         set( 16 );
      }
      else
      {
         clear( 16 );
      }
   }
   
   
   public void setSensitivity( final float sensitivity )
   {
      this.sensitivity = sensitivity;
   }
   

   public void setFeature( final int feature )
   {
      // Flag 64 is set only for feature 1; the constructor sets it, so feature 1 is in effect
      // until changed.
      assign( 64, feature == 1 );
   }


   /**
    * Mirrors setFeature: flag 64 records feature 1, and its absence any other feature.
    */
   public final boolean hasFeature( final int feature )
   {
      // Example: after setFeature(3), flag 64 is clear, so hasFeature(3) and hasFeature(5) are
      // true and hasFeature(1) is false.
      return containsAny( 64 ) == ( feature == 1 );
   }


   /**
    * The input modes in force; a scene editor adds mode 2 while it edits.
    */
   public final IntBlockList getModeFlags()
   {
      return modeFlags;
   }
   

   public final void queueTouch(
      final int action,
      final long stamp,
      final int flags,
      final int state,
      final int pointerId,
      final float x,
      final float y,
      final int modifiers )
   {
      // Touch events carry no transform and Integer.MIN_VALUE as extra.
      queueEvent( action, stamp,
         flags, state, pointerId, x, y,
         modifiers, Integer.MIN_VALUE, null,
         activeBuffer );
   }
   
   /**
    * Fills the next free touch event and puts it in buffer;
    * a given transform is copied and sets flag 8.
    */
   private final void queueEvent(
      final int type,
      final long stamp,
      final int flags,
      final int state,
      final int pointerId,
      final float x,
      final float y,
      final int modifiers,
      final int extra,
      final Ray3D transform,
      final CircularIndex buffer )
   {
      // The same pool rule as queueMotion applies: a slot still in use drops the event, and a full
      // buffer leaves the cursor in place.
      final QueuedEvent event = touchEvents[touchCursor];
      if ( event.free )
      {
         event.index = type;
         event.stamp = stamp;
         event.state = state;
         event.pointerId = pointerId;
         event.x = x;
         event.y = y;
         event.modifiers = modifiers;
         event.extra = extra;
         
         int fin = flags;
         if ( transform != null )
         {
            event.transform.copyFrom( transform );
            fin |= 8;
         }

         event.setBits( fin );
         
         if ( enqueue( event, buffer ) )
         {
            touchCursor++;
            if ( touchCursor == touchEvents.length )
            {
               touchCursor = 0;
            }
         }
      }
   }

   public final void queueKey(
      final int index,
      final long stamp,
      final int flags,
      final int state,
      final int depth )
   {
      // The pool holds 8 key events, so more than 8 key events queued between passes are dropped.
      final TimedTask event = keyEvents[keyCursor];

      if ( event.free )
      {
         event.index = index;
         event.stamp = stamp;
         event.setBits( flags );
         event.state = state;
         event.depth = depth; // position or code
         // startTime starts at this event's stamp; on a release, dispatch replaces it with the
         // press time.
         event.startTime = stamp;

         if ( enqueueOnBuffer( event ) )
         {
            keyCursor++;
            if ( keyCursor == keyEvents.length )
            {
               keyCursor = 0;
            }
         }
      }
   }
   
   /**                       
    * @return <code>true</code> if the event was
    *    placed in the buffer
    */
   private boolean enqueue(
      final PooledItem event,
      final CircularIndex activeBuffer )
   {
      int index = -1;
      boolean ret = false;
      
      // The parameter shadows the field; the lock is on the buffer actually written, the same
      // object onIntValue locks to swap or drain it.
      synchronized ( activeBuffer )
      {
         // claim returns -1 when the 20-slot buffer is full; the event then stays free and is not
         // stored.
         index = activeBuffer.claim();
         if ( index != -1 )
         {
            int i = activeBuffer == inputBuffers[0] ? 0 : 1;
            event.free = false;
            bufferEvents[i][index] = event;
            ret = true;
         }
      }
      
      return ret;
   }
   

   /**
    * Sets the aspect ratio to width / heightTrim and
    * scales the zoom by it.
    */
   protected void setAspect(
      final float width, final float heightTrim )
   {
      // Example: a display size of 360 gives scale 2 and a zoom of 80; 180 gives 1 and 40.
      scale = width / heightTrim;
      baseSize = scale * 40.0f;
   }
   

   public void setDisplay( final Pane display )
   {
      this.display = display;
      // A fixed height of 180 is used, so the zoom is 40 times display size / 180.
      setAspect( display.getSize(), 180.0f );
   }
   
   
   /**
    * Swaps the double buffer, then dispatches the events of
    * the buffer just filled and lifts tracked pointers that
    * are older than its newest event.
    */
   @Override
   public void onIntValue( final int value )
   {
      if ( timer != null )
      {
         // The timer sees the tick before any events are dispatched.
         timer.onIntValue( value );
      }
      
      CircularIndex intermediate;
      synchronized ( activeBuffer )
      {
         intermediate = activeBuffer;
         int active = ( activeBuffer == inputBuffers[0] )
            ? 0 : 1;
         // (active + 1) & 1 flips between buffer 0 and 1, so producers switch buffers atomically
         // with respect to enqueue.
         activeBuffer = inputBuffers[( active + 1 ) & 1];
      }
      
      if ( listener != null )
      {
         final CircularIndex index = intermediate;
         synchronized ( index )
         {
            PooledItem [] events; 
            if ( index == inputBuffers[0] )
            {
               events = bufferEvents[0];
            }
            else
            {
               events = bufferEvents[1];
            }
            
            // Long.MAX_VALUE marks an empty buffer. In that case every tracked pointer counts as
            // older, and the synthetic events use now() as their stamp.
            long newestStamp = Long.MAX_VALUE;
            if ( index.getSize() != 0 )
            {
               // Reads the newest event's stamp before draining, since drainBuffer nulls the
               // slots.
               final int iNewest =
                  index.indexFromNewest( 0 );
               if ( ( iNewest < 0 ) ||
                  ( iNewest >= index.getCapacity() ) )
               {
                  Log.logMessage( "InputJMES",
                     "processInputEvents", "Invalid iNewest: " + iNewest );
               }
               final PooledItem event = events[iNewest];
               if ( event == null )
               {
                  Log.logMessage( "InputJMES",
                     "processInputEvents", "Invalid null event at iNewest!" );
               }
               else
               {
                  newestStamp = event.stamp;
               }
            }
            
            /*
             * flush/clear indexes
             */
            
            drainBuffer( index, events );
            
            /*
             * lift tracked pointers older than the newest event
             */
            
            final long stamp = newestStamp != Long.MAX_VALUE
               ? newestStamp : now();

            int count = pointers.length;
            for ( int p=0; p < count; p++ )
            {
               final Pointer p2 = pointers[p];
               // Only tracked pointers are considered, and only those whose current sample action
               // shares a bit with 0x290 (16, 128 or 512).
               if ( p2.isTracked() && ( p2.getCurrentType() &
                  0x290 ) != 0 )
               {
                  if ( p2.getTimestamp() < newestStamp )
                  {
                     // The lift event goes straight into the buffer being drained, under the lock
                     // already held. It carries the pointer's id, position and start time, so
                     // dispatch finds the same pointer.
                     queueEvent( 512, stamp,
                        0,  p2.getStartTime(), p2.getId(),
                        p2.getX(), p2.getY(), 0,
                        Integer.MIN_VALUE, null, index );
                  }
               }
            }

            // The second drain delivers only the action 512 events queued by the loop above.
            drainBuffer( index, events );
         } // synch
      }
      else
      {
         // Without a listener, every buffered event is discarded instead of waiting.
         clearAll();
      }
      
      // Stamped after dispatch; isRecent and getTimeSince measure from this time.
      lastUpdate = now();
   }
   

   /**
    * Copies the scratch record into record.
    */
   public final void copyRecordTo( final Matrix4 record )
   {
      record.copyFrom( scratchRecord );
   }

   
   protected boolean isRecent( long stamp )
   {
      boolean ret = false;
      if ( stamp != Long.MIN_VALUE )
      {
         // Example: with lastUpdate 12000, a stamp of 8000 is recent (4000 ms) and 6000 is not;
         // Long.MIN_VALUE means never.
         ret = ( ( getLastUpdate() - stamp ) < 5000L );
      }
      return ret;
   }
   
   
   public boolean isRecentlyActive()
   {
      return isRecent( lastInputTime );
   }
   
   
   public final float getZoom()
   {
      return baseSize;
   }
   
   
   public final int getMaxPressDuration()
   {
      return maxPressDuration;
   }
   
   
   private Pointer getPointer(
      final int id )
   {
      // Looks the pointer up by its id (its slot); null when no pointer has that id.
      return (Pointer) ResourceIds.findInArray(
         pointers, id );
   }
   

   private int findNextActivePointer( int index )
   {
      while ( index < pointers.length )
      {
         final Pointer pointer = pointers[index];
         // Skips free pointers (id -1) and those whose current action is 32; returns -1 when none
         // remain.
         if ( ( pointer.getId() != -1 ) &&
            ( pointer.getCurrentType() != 32 ) )
         {
            break; // found index
         }
         else
         {
            index++;
         }
      }

      if ( index >= pointers.length )
      {
         index = -1;
      }

      return index;
   }

   
   private Pointer acquirePointer(
      final int id,
      final int startTime )
   {
      Pointer ret = getPointer( id );
      
      if ( ret == null )
      {
         // Next choice is a free pointer, found by the id -1 that reset gives.
         ret = (Pointer) ResourceIds.findInArray(
            pointers, -1 );
         if ( ret == null )
         {
            // reuse a pointer whose current type is 64
            final int max = pointers.length;
            for ( int p=0; p < max; p++ )
            {
               if ( pointers[p].getCurrentType()
                  == 64 )
               {
                  ret = pointers[p];
                  break;
               }
            }
         }
         
         if ( ret == null )
         {
            // reuse least recently used
            int best = -1;
            long bestTime = Long.MAX_VALUE;
            for ( int p=0; p < pointers.length; p++ )
            {
               final long pointerTime =
                  pointers[p].getTimestamp();
               if ( pointerTime < bestTime )
               {
                  best = p;
                  bestTime = pointerTime;
               }
            }
            ret = pointers[best];
         }
         
         // Whichever slot was chosen, activate discards its old samples and binds the new id and
         // start time.
         ret.activate( id, startTime );
      }
      
      return ret;
   }
   
   
   public static InputManager getInstance()
   {
      return current;
   }
   
   
   /**
    * The time of the last input pass or pause.
    */
   public final long getLastUpdate()
   {
      return lastUpdate;
   }


   public final int getTimeSince( int pointerId )
   {
      // Returns the milliseconds from the key's press to the last update, or Integer.MIN_VALUE
      // when the key isn't held.
      final int index = pointerQueue.indexOf( pointerId );
      if ( index != -1 )
      {
         return (int) ( getLastUpdate() - 
            dataQueue.get( index ) );
      }
      else
      {
         return Integer.MIN_VALUE;
      }
   }
   

   public final boolean isPressed( int key )
   {
      final int index = pointerQueue.indexOf( key );
      return ( index != -1 ) && ( releaseQueue.get( index )
         == 1 );
   }
   
   public final int nextSequence()
   {
      // The first call returns 1; after Integer.MAX_VALUE the next value is 0.
      if ( counter == Integer.MAX_VALUE )
      {
         counter = 0;
      }
      else
      {
         counter++;
      }
      return counter;
   }
   
   
   public final float getAspectRatio()
   {
      return scale;
   }


   public void onStart()
   {
   }
   
   
   public void onStop()
   {
   }

   
   public void onPause()
   {
      // Recording the pause time keeps isRecent measuring from the pause, not the last pass.
      lastUpdate = now();
      if ( timer != null )
      {
         timer.pause();
      }
   }
   
   
   public void onResume()
   {
      if ( timer != null )
      {
         timer.resume();
      }
  }

   
   public final Enumeration getEnumerator()
   {
      // The enumerator is one shared instance, so each call restarts any enumeration already in
      // progress.
      pointerEnumerator.reset();
      return pointerEnumerator;
   }

   
   public final FrameTimer getTimer()
   {
      return timer;
   }


   /**
    * The timer when it also senses device motion, else null.
    */
   public final MotionSensor getMotionSensor()
   {
      return ( timer instanceof MotionSensor ) ? (MotionSensor) timer : null;
   }
   

   protected final Object getHost()
   {
      return host;
   }
   

   /**
    * Walks the pointers in slot order, visiting only those that findNextActivePointer accepts.
    */
   class PointerEnumerator
      implements Enumeration
   {
      private int index;

      
      void reset()
      {
         index = findNextActivePointer( 0 );
      }
      

      @Override
      public final boolean hasMoreElements()
      {
         return ( index >= 0 ) &&
            ( index < pointers.length );
      }


      @Override
      public final Object nextElement()
      {
         // Precondition: hasMoreElements is true; the next index is found eagerly, so
         // hasMoreElements stays current.
         final Pointer p = pointers[index];
         index = findNextActivePointer( index + 1 );
         return p;
      }
   }
}
