/*
 * Draws a red square marker of side two units centered on the entity; with a unit of 10 it spans
 * -10 to 10.
 */
package app.effects;

import app.layout.ChannelNode;
import game.render.RenderUtil;

public class SquareMarker extends ActorEntity
{
   public SquareMarker(AbstractEntityFactoryScene app, int type, int subType)
   {
      super(app, type, subType);
      setAt(2, 640);
      initCapacity(1, false);

      ChannelNode node = app.getRect();

      float s = app.getGameWorld().getUnitSize();
      float l = -s;
      float d = s*2;
      RenderUtil.setRect(node, l, l, d, d);
      node.setChannel(0, 0xFFFF0000);

      addChild(node);
   }

   public SquareMarker(SquareMarker rhs)
   {
      super(rhs);
   }

   @Override
   public Object copy()
   {
      return new SquareMarker(this);
   }
}
