/*
 * Ring particle entity that launches sparks and moves its own particles with lifetime decay, spin
 * and gravity. fireProjectile hands the work to the owning actor's drawSparks, passing emitter 0's
 * lifetime. It also passes two values scaled by the actor's value.
 */
package app.effects;

import app.geom3d.BoundingBox;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import particles.SizedItem;

public class Launcher extends BaseRingEntity
{
   public Launcher(AbstractEntityFactoryScene section, int col, int runner, RasterImage image,
                   ImageFragment[] children, float velocity, float r)
   {
      super(section, col, runner, 543, SizedItem.wrapAll(r,1,children), image, -1, -1);
      setCutoff(velocity);
      // One full turn, 2π, per unit of time.
      setSpinRate((float)Math.PI * 2.0f);
      setAngleRange(-4.712389f,
                    4.712389f,false);
   }

   public void fireProjectile(BoundingBox position,int col,float dt,
                              float speedX,float speedY,float angle,
                              float speedScalar)
   {
      ActorBase scene = getActor();
      float value = scene.getValue();
      // The values 5 and 7 scale with the actor's value; a value of 2 passes 10 and 14.
      scene.drawSparks(this, col, position, dt, 
      speedX, speedY, angle,speedScalar, getEmitter(0)
         .getLifetime(), 0.5f,
                       5.0f * value,7.0f * value,
                       0.6f,1);
            
   }
     
   @Override
   protected void spawnEmit(float dt)
   {
      float lifetimeDecay = -getEmitter(0).getLifetime();
            
      // The rate is 3% of the negated lifetime, so a lifetime of 2 gives -0.06.
      decayLifetime(dt,0.03f * lifetimeDecay);
      accumulateSpins(dt);
      // Gravity is negated before integration.
      integrate2D(dt,-getActor().getGravity());
   }
}
