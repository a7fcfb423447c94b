/*
 * Builds a burst effect from three particle groups. pickSpawnSlot places a centre particle in
 * group 0 and a ring of group-2 particles. It also launches a few group-1 particles outward, each
 * bound to one of sixteen pooled OrbitParticle emitters. Each emitter copies its bound particle's
 * position as its origin on every step, and the particles it spawns inherit a scaled timer from
 * it. spawnEmit advances every live particle by group; when a group-1 particle falls below the
 * cutoff or fades out, its emitter is unbound and returned to the pool.
 */
package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import ads.sort.IntNotifier;
import ads.util.IntRange;
import ads.util.IntSequence;
import ads.util.ObjectBlockList;
import app.math.MathUtil;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.ParticleEmitter;
import particles.ParticleSystem;
import particles.SizedItem;

public class OrbitSprite extends BaseRingEntity
{
   /**
    * Reference size: the speeds of launched particles scale by groupSize divided by this value.
    */
   private final float baseRadius;
   /**
    * Counts down in onStateChanged and is refilled by a jittered amount near 33 when it reaches
    * zero.
    */
   private int spawnCounter;
   private final ObjectBlockList particles;
   private static final IntSequence RANGE = new IntRange(2);

   class OrbitParticle extends ParticleEmitter
   {
      /**
       * Multiplies gravity for the particle this emitter follows; pickSpawnSlot sets it to the
       * burst's base speed.
       */
      public float speedFactor = 1f;

      /**
       * Spawns a still particle at the given point with a size from computeSize. On success, its
       * timer is set from the followed particle's timer times 1200, times 9, divided by 10,
       * divided by 1300, in integer steps, so 650 becomes 540. The intermediate product overflows
       * int for parent timers above 198,841.
       */
      @Override
      public int spawnParticle(float x, float y, float z, float v, float w, float t, float r,
         int parentId, int group, int particleFlags, int index2)
      {
         ParticleSystem owner = getSystem();
         int n = owner.spawnAt(x, y, z, 0, 0, 0, computeSize(group), owner.getChannel(0), group, 0,
            getEmitFlags());
         if (n != -1)
         {
            int[] timers = OrbitSprite.this.getTimers();
            final int max = 1200;
            final int angleTime = 1300;
            timers[n] = timers[this.groupId] * max * 9 / 10 / angleTime;
         }
         return n;
      }

      @Override
      protected void onStep(int index)
      {
         // groupId holds the followed particle's index, so its x and y sit at groupId·3 and the
         // next slot of the stride-3 position array.
         final float[] positions = OrbitSprite.this.getPositions();
         final int firstCoord = this.groupId * 3;
         setOrigin(positions[firstCoord + 0], positions[firstCoord + 1]);
         super.onStep(index);
      }

      /**
       * Create a particle emitter
       */
      OrbitParticle()
      {
      }
   }

   /**
    * Create an armed ring
    * 
    * @param activity is the scene owner
    * @param sheet is the texture sheet
    * @param nominalSize is the particle size
    * @param radius is the reference size for particle speeds
    */
   public OrbitSprite(AbstractEntityFactoryScene activity, int start, int end, RasterImage sheet,
      ImageFragment texFrag1, ImageFragment texFrag2, ImageFragment texFrag3, float nominalSize,
      float radius)
   {
      super(activity, start, end, 415, new SizedItem[] {
            new SizedItem(nominalSize, 0, texFrag1), new SizedItem(nominalSize, 0, texFrag2),
            new SizedItem(nominalSize, 0, texFrag3), }, sheet, -1, -1);
      baseRadius = radius;
      setSpinRate(0.5288877f);
      // Limits angles to ±π/3.
      setAngleRange(-1.0471976f, 1.0471976f, false);
      final int pTotal = 16;
      // The sixteen emitters are made once here and reused; all start inactive and are bound to
      // particles later.
      particles = new ObjectBlockList(pTotal, pTotal * 2);
      for (int n = 0; n < pTotal; n++)
      {
         OrbitParticle particle = new OrbitParticle();
         particle.setActive(false);
         particle.setSpawnSelector(RANGE);
         particle.setSystem(this);
         particles.add(particle);
      }
   }

   /**
    * Spawn a ring of particles with a random offset each
    * 
    * @param location is the ring center
    * @param radius is the outer radius of the ring
    * @param groupId is the particle group
    * @param fudge is the particle size
    * @param outerFudge is the maximum random offset
    */
   protected void spawnRing(VecF3D location, float radius, int groupId, float fudge,
      float outerFudge)
   {
      // Particles sit on a circle of radius minus fudge, spaced about 1.5 particle sizes apart.
      // Radius 10 and fudge 2 give inner 8, a circumference near 50.27 and ceil(50.27 / 3) = 17
      // particles. When radius does not exceed fudge, m is zero or negative and nothing spawns.
      float inner = radius - fudge;
      int m = (int)Math.ceil(3.1415927f * inner * 2.0f / (1.5f * fudge));
      for (int n = 0; n < m; n++)
      {
         double angle = n * 6.2831855f / m;
         float cos = (float)Math.cos(angle);
         float sin = (float)Math.sin(angle);
         // generate the random offset
         float offset = MathUtil.nextUnitFloat() * outerFudge;
         double offsetAngle = MathUtil.nextUnitFloat() * 6.2831855f;
         float offsetCos = (float)Math.cos(offsetAngle);
         float offsetSin = (float)Math.sin(offsetAngle);
         // Each particle is shifted from its point on the circle by up to outerFudge in a random
         // direction, with zero velocity and no parent.
         spawnAt(offsetCos * offset + (location.x + cos * inner), location.y + sin * inner + offsetSin * offset,
            location.z, 0f, 0f, 0f, fudge, -1, groupId, 0, 0);
      }
   }

   /**
    * Get the emitter attached to a particle
    * 
    * @param particleId is the source particle, or -1 for an inactive emitter
    * @return the emitter, or null if none
    */
   final OrbitParticle getParticle(int particleId)
   {
      particleId = ParticleEmitter.indexOfGroup(particles, particleId);
      return particleId == -1 ? null : (OrbitParticle)particles.get(particleId);
   }

   @Override
   protected void onStateChanged(int count)
   {
      // Every emitter is notified before the counter and the base class are updated.
      IntNotifier.notifyEach(particles, count);
      spawnCounter -= count;
      super.onStateChanged(count);
      if (spawnCounter <= 0)
      {
         // Adding rather than assigning keeps any overshoot below zero.
         spawnCounter += (int)MathUtil.randomJitter(33f, .5f);
      }
   }

   @Override
   protected void spawnEmit(float interval)
   {
      int[] timers = getTimers();
      byte[] groupIds = getGroups();
      float[] positions = getPositions();
      float[] velocities = getVelocities();
      float[] angles = getAngles();
      float[] spinRates = getSpins();
      float[] sizeDiffs = getLifetimes();
      // The loop visits slots until total live ones have been seen, skipping free slots marked
      // Integer.MIN_VALUE, so total must equal the number of live slots.
      final int total = getLiveCount();
      final int addOffset = getAngleStride();
      final float accel = getActor().getGravity();
      final float minY = getCutoff();
      // term is 1 + 0.6·interval; with an interval of 0.5, each step multiplies the group-2 values
      // by 1.3.
      final float term = 0.59999996f * interval + 1;
      // step indexes the stride-3 position and velocity arrays and index2 the angle array; both
      // advance for every slot, live or free.
      int i = 0, step = 0, index2 = 0;
      OrbitParticle particle;
      for (int m = 0; m < total; i++)
      {
         if (timers[i] != Integer.MIN_VALUE)
         {
            m++;
            switch (groupIds[i])
            {
               case 0:
                  fadeParticle(i, interval, 600, 1000);
                  angles[index2] += 1.0471976f * interval;
                  break;

               case 2:
                  sizeDiffs[i] *= term;
                  angles[index2] += spinRates[i] * interval;
                  fadeParticle(i, interval, 800, 1200);
                  break;

               case 1:
                  positions[step + 0] += velocities[step + 0] * interval;
                  positions[step + 1] += velocities[step + 1] * interval;
                  positions[step + 2] += velocities[step + 2] * interval;
                  particle = getParticle(i);
                  final int index = step + 1;
                  // A particle is removed once its y minus its size value drops below the cutoff.
                  if (positions[index] - sizeDiffs[i] < minY)
                  {
                     removeParticle(i);
                  }
                  else
                  {
                     fadeParticle(i, interval, 1000, 1300);
                     // fadeParticle may free the slot, so gravity is applied only while the
                     // particle is still live.
                     if (timers[i] != Integer.MIN_VALUE)
                     {
                        velocities[index] += particle.speedFactor * accel * interval;
                     }
                  }
                  // Whether the particle was removed at the cutoff or faded out, its emitter is
                  // unbound and deactivated so getParticle(-1) can hand it out again.
                  if (timers[i] == Integer.MIN_VALUE)
                  {
                     particle.setGroupId(-1);
                     particle.setActive(false);
                  }
                  break;
            }
         }
         step += 3;
         index2 += addOffset;
      }
   }

   @Override
   public int pickSpawnSlot(int artillery, VecF3D source, float groupSize)
   {
      // The group-0 centre particle uses groupSize as its size; the ring around it has outer
      // radius groupSize, particle size 0.28·groupSize and random offsets up to half that. The
      // method always returns -1.
      spawnAt(source.x, source.y, source.z, 0, 0, 0, groupSize, -1, 0, 0, 0);
      final float ringSize = groupSize * 0.28f;
      spawnRing(source, groupSize, 2, ringSize, ringSize * .5f);
      // launch a few particles with their own emitters
      final int total = MathUtil.nextInt(2) + 2;
      final float sceneValue = getActor().getValue();
      for (int m = 0; m < total; m++)
      {
         OrbitParticle particle = getParticle(-1);
         if (particle != null)
         {
            // Launched particles get size 0.15·groupSize (jitter spread 0) and a speed of 20 times
            // the actor value, jittered by 0.33, times groupSize divided by baseRadius.
            float radius = MathUtil.randomJitter(0.15f * groupSize, 0);
            float baseSpeed = groupSize / baseRadius;
            float curSpeed = MathUtil.randomJitter(20 * sceneValue, 0.33f) * baseSpeed;
            // For a unit value from 0 to 1, the launch angle lies between π/4 and 3π/4; the start
            // point moves along that direction by up to groupSize minus the particle size.
            double angle = MathUtil.nextUnitFloat() * 1.5707964f + 0.7853982f;
            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);
            float offset = MathUtil.nextUnitFloat() * (groupSize - radius);
            int n = spawnAt(source.x + cos * offset, offset * sin + source.y, source.z, curSpeed * cos,
               curSpeed * sin, 0f, radius, -1, 1, 0, 0);
            // The emitter is bound only if the particle was spawned; otherwise it stays free for
            // the next iteration.
            if (n != -1)
            {
               float half = radius * .5f;
               particle.speedFactor = baseSpeed;
               particle.setGroupId(n);
               particle.setActive(true);
               // The emitter's size range runs from half this particle's size to 1.25 times that
               // half.
               particle.setSizeRange(half, 1.25f * half);
               particle.setSpawnDelay(33, 0f);
            }
         }
      }
      return -1;
   }
}
