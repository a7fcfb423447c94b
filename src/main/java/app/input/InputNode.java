/*
 * Base for pooled input events: ties each event to the InputManager that made it and holds a state
 * value.
 */
package app.input;

import app.pool.PooledItem;

public class InputNode
   extends PooledItem
{
   private final InputManager owner;
   
   public int state;
   

   public InputNode( final InputManager owner )
   {
      this.owner = owner;
   }
   

   public final InputManager getOwner()
   {
      return owner;
   }
}
