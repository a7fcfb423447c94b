/*
 * Builds a flash sprite from two sized items and a diffuse image, always passing the fixed value
 * 19 to the base.
 */
package game.launcher;

import app.effects.AbstractEntityFactoryScene;
import app.effects.FlashSprite;
import ads.item.RasterImage;
import particles.SizedItem;

public class TwinMountSprite extends FlashSprite
{
   public TwinMountSprite(AbstractEntityFactoryScene g,int x,int y,SizedItem sp1,SizedItem sp2,RasterImage difMap)
   {
      super(g,x,y,19,new SizedItem[]{sp1,sp2},difMap);
   }
}
