/*
 * A sprite particle system bound to the game world, with sizes taken from the root actor's gravity
 * and a renderer that draws only its material.
 */
package app.effects;

import ads.item.RasterImage;
import app.element.AbstractGroup;
import app.element.RenderContext;
import app.scene7.BaseSceneNode;
import particles.SizedItem;
import particles.SpriteParticleSystem;

public abstract class BaseRingEntity extends SpriteParticleSystem
{
   public BaseRingEntity(AbstractEntityFactoryScene scene, int type, int subType, int flags, SizedItem[] fragments,
      RasterImage source, int fps, int lifetimeMs)
   {
      super(scene, type, subType, 0, flags, fragments, source, fps, lifetimeMs);
      // Binds the system to the game world immediately, so getActor and the size getters work
      // straight after construction.
      setSceneRecursive(scene.getGameWorld());
   }

   public final float getDiameter()
   {
      // A negative gravity gives a positive size; for example, a gravity of -8 gives a diameter of
      // 16 and a minimum radius of 8.
      return -getActor().getGravity()*2.0f;
   }

   // MAX_VALUE selects the minimum radius, POSITIVE_INFINITY the diameter
   public final float clampRadius(float r)
   {
      return (r == Float.MAX_VALUE) ? getMinRadius() : ((r == Float.POSITIVE_INFINITY) ? getDiameter() : r);
   }

   public final float getMinRadius()
   {
      return -getActor().getGravity();
   }

   protected final ActorBase getActor()
   {
      return (ActorBase)getRootScene();
   }

   @Override
   protected AbstractGroup createRenderer(RenderContext c)
   {
      // Stroke and fill are both turned off, so the inherited node draws nothing itself and only
      // the added material child shows.
      BaseSceneNode result = (BaseSceneNode)super.createRenderer(c);
      result.getStrokeStyle().setStrokeEnabled(false);
      result.getStrokeStyle().setFillEnabled(false);
      result.addChild(getMaterial());

      result.getChildAt(0).getBitmap();

      return result;
   }
}
