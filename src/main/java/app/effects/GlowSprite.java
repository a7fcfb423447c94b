package app.effects;

import ads.item.FrameSprite;
import ads.item.RasterImage;
import ads.sort.FloatListener;
import app.element.AbstractGroup;
import app.element.ChildProvider;
import app.element.Tex2DSprite;
import app.layout.ColorUtil;
import app.scene5.SceneNode;

/**
 * A decal that creates a light aura over a base shape
 */
public class GlowSprite extends SceneNode implements FloatListener {
   private boolean frozen;

   /**
    * Create a copy of a glowing element
    * 
    * @param source
    */
   public GlowSprite(SceneNode source) {
      super(source);
   }

   /**
    * Create a glowing element
    * 
    * @param activity
    * @param start
    * @param end
    */
   public GlowSprite(AbstractEntityFactoryScene activity, int start, int end) {
      super(activity, start, end);
      initCapacity(1, false);
   }

   /**
    * Child 0 must be a ChildProvider, and its group holds the glow tile at index 1.
    */
   private AbstractGroup getGlowColor() {
      return ((ChildProvider)childAt(0)).getChild().getStoreItem();
   }

   @Override
   public void onFloatValue(float value) {
      // Values below 0.1 leave the colour unchanged. Otherwise the value becomes alpha, so 0.5
      // gives 127.
      if (value >= 0.1f && !frozen) {
         AbstractGroup glower = getGlowColor();
         int color = ColorUtil.packArgb(255, 255, 255, (int)(value * 255));
         glower.getChildAt(1).setColor(color);
      }
   }

   public void attachGlow(FrameSprite base, RasterImage effectSheet) {
      // The base must be set first, because getGlowColor reads child 0.
      setChildAt(0, base);
      AbstractGroup group = getGlowColor();
      // then add the glow texture
      Tex2DSprite tile = ((AbstractEntityFactoryScene)getOwner()).getTrackStage().createTexturedSprite(effectSheet);
      tile.setBlendMode(2);
      // White with zero alpha, so the tile stays invisible until onFloatValue sets an alpha.
      final int white = 0x00ffffff;
      tile.setColor(white);
      tile.setWraps(1, 1);
      group.putChild(1, tile);
      base.set(524288);
   }

   @Override
   public Object copy() {
      return new GlowSprite(this);
   }
}
