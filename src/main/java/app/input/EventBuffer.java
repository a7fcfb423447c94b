package app.input;

import ads.sort.Filter;
import app.scene5.SceneNode;

/**
 * Holds the pointer event being routed and accepts only the scene nodes that take that event, so
 * that collecting the nodes under the pointer keeps just the ones the event can reach.
 */
public class EventBuffer extends Filter
{
   private QueuedEvent event;

   /**
    * Records the event that later accepts calls test the nodes with. The event stays recorded
    * until the next call.
    */
   public void record( final QueuedEvent event )
   {
      this.event = event;
   }

   @Override
   public boolean accepts( final Object obj )
   {
      // Before any event is recorded, and for objects that are not scene nodes, nothing passes.
      return ( event != null ) && ( obj instanceof SceneNode ) &&
         ( (SceneNode) obj ).acceptsEvent( event );
   }
}
