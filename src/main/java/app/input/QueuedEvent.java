/*
 * Touch event filled by InputManager.queueEvent with pointer id, position, modifiers, extra value
 * and an optional copied transform (flag 8). Dispatch stores the Pointer it updated.
 */
package app.input;

import app.geom3d.Ray3D;

/**
 *  A touch event waiting in an input buffer
 */
public class QueuedEvent
   extends InputNode
{
   int pointerId;
   Pointer pointer;
   
   int modifiers;
   int extra;
   float x;
   float y;
   
   Ray3D transform = new Ray3D();


   public QueuedEvent( final InputManager owner )
   {
      super( owner );
   }
   

   public final void copyTransformInto( final Ray3D target )
   {
      target.copyFrom( transform );
   }
   
   
   public final Pointer getPointer()
   {
      return pointer;
   }


   public final int getExtra()
   {
      return extra;
   }

}
