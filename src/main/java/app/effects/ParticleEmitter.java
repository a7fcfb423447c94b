/*
 * Wraps a particle emitter in a scene entity that is saved and loaded as named string properties
 * and can follow another entity. The followed entity is stored by name in entityAid and resolved
 * in setSceneRecursive. Once it is found, the particle system is chosen, the emitter is moved to
 * that entity's offset and handed to it. onInput and onPreRender read and write the same property
 * keys, so settings survive a round trip through them.
 */
package app.effects;

import ads.collections.CodeRegistry;
import ads.collections.TableCodeFormatter;
import ads.sort.CloneUtil;
import ads.util.IntRange;
import ads.util.IntSequence;
import app.gesture.SceneNode;
import app.layout.ChannelNode;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.PropertyNames;
import app.scene5.SceneEntity;
import app.scene5.SceneNodes;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;
import game.render.RenderUtil;

/**
 * Scene entity owning a particle emitter, optionally attached to another entity.
 */
public class ParticleEmitter extends ActorEntity
{
   /**
    * The emitter that does the actual work; it is cloned on copy rather than shared.
    */
   private particles.ParticleEmitter emitter;
   private IntSequence particleType;
   private int particleSystemType;
   private int particleSystemSubType;
   /**
    * Selects the front or back particle system when applyParticleType asks the section for one; it
    * defaults to true.
    */
   private boolean front;
   private String entityAid;
   private BehaviorSprite attachedEntity;

   public ParticleEmitter(AbstractEntityFactoryScene scene, int type, int index)
   {
      super(scene, type, index);

      particleSystemType = -1;
      particleSystemSubType = -1;
      particleType = null;
      front = true;

      set(196608);
      setAt(2, 640);
      initCapacity(1, false);

      float s = scene.getGameWorld().getUnitSize();
      emitter = new particles.ParticleEmitter();
      // The starting size is half a unit, with both deviation limits at 0.
      emitter.setSizes(s/2.0f, 0.0f, 0.0f);

      ChannelNode back = scene.getRect();
      back.setChannel(0, 0xFF444444);
      float r = -s/2.0f;
      RenderUtil.setRect(back, r, r, s, s);
      addChild(back);
   }

   public ParticleEmitter(ParticleEmitter rhs)
   {
      super(rhs);

      emitter = (particles.ParticleEmitter)CloneUtil.cloneItem(rhs.emitter);
      particleSystemType = rhs.particleSystemType;
      particleSystemSubType = rhs.particleSystemSubType;
      // The selector reference is shared with the source, not cloned.
      particleType = rhs.particleType;
      front = rhs.front;
      // The attached entity is not copied; the copy finds it again by name the next time
      // setSceneRecursive runs.
      entityAid = rhs.entityAid;
   }

   @Override
   public Object copy()
   {
      return new ParticleEmitter(this);
   }

   @Override
   public void appendName(String name)
   {
      super.appendName(name);
      // Appends the same suffix to the stored target name, so the lookup searches for a name
      // carrying the suffix too.
      if (entityAid != null)
         entityAid = entityAid+name;
   }

   @Override
   public void setSceneRecursive(SceneEntity scene)
   {
      super.setSceneRecursive(scene);
      if (scene != null)
      {
         String aid = entityAid;
         // The lookup repeats until the entity is found; setAttachedEntity then replaces entityAid with
         // the found entity's own id. A found node that is not a BehaviorSprite throws ClassCastException.
         if ((aid != null) && (attachedEntity == null))
         {
            BehaviorSprite found = (BehaviorSprite)SceneNodes.findFirstByName(scene, aid);
            if (found != null)
               setAttachedEntity(found);
         }

         if (attachedEntity != null)
         {
            // These run on every call while an entity is attached, so the system choice and the
            // emitter origin are refreshed each time.
            applyParticleType();
            updateEmitterPosition(attachedEntity, emitter);
            attachedEntity.addFlipped(emitter);
         }
      }
   }

   @Override
   public void onPreRender(PropertyWriter output)
   {
      super.onPreRender(output);
      CodeRegistry codes = getWorld().getFrameConfig();

      int t = particleSystemType;
      // The type and subtype are written only when a type has been set; the -1 marker means none.
      if (t != -1)
      {
         PropertyUtil.setString(output, "particleSystemType", codes.nameOf(t));
         PropertyUtil.setString(output, "particleSystemSubType", codes.nameOf(particleSystemSubType));
      }

      IntSequence iv = particleType;
      if (iv != null)
         PropertyUtil.setString(output, "particleType", Integer.toString(iv.get(0)));

      String s = entityAid;
      if (s != null)
         PropertyUtil.setString(output, "entityAID", s);

      boolean f = front;
      if (!f)
         PropertyUtil.setString(output, "front", PropertyNames.boolToString(f));

      // The delay, the sizes and the per-axis velocities are always written, for both axes.
      PropertyUtil.setString(output, "delay", Float.toString(emitter.getSpawnDelayBase()));
      PropertyUtil.setString(output, "radius", Float.toString(emitter.getSizeBase()));
      PropertyUtil.setString(output, "radiusDevMin", Float.toString(emitter.getSizeLimit(0)));
      PropertyUtil.setString(output, "radiusDevMax", Float.toString(emitter.getSizeLimit(1)));

      for (int i = 0; i < 2; i++)
      {
         PropertyUtil.setString(output, PropertyNames.getVelocityAxisName(i), Float.toString(emitter.getAxisBase(i)));
         PropertyUtil.setString(output, PropertyNames.getVelocityMinName(i), Float.toString(emitter.getAxisLimit(i, 0)));
         PropertyUtil.setString(output, PropertyNames.getVelocityMaxName(i), Float.toString(emitter.getAxisLimit(i, 1)));
      }
   }

   @Override
   public void onInput(PropertyReader input)
   {
      super.onInput(input);
      TableCodeFormatter codes = getWorld().getFrameConfig();

      String s = PropertyUtil.getString(input, "particleSystemType");
      if (s != null)
      {
         String ssType = PropertyUtil.getString(input, "particleSystemSubType");
         int t = codes.codeOf(s);
         particleSystemType = t;
         // A missing subtype becomes 0, and it is parsed against the code of the type just read.
         particleSystemSubType = (ssType == null) ? 0 : codes.parseValue(t, ssType);
      }

      s = PropertyUtil.getString(input, "particleType");
      if (s != null)
         particleType = new IntRange(Integer.parseInt(s));

      // Overwritten even when the key is absent, so loading without entityAID clears the target
      // name.
      entityAid = PropertyUtil.getString(input, "entityAID");

      s = PropertyUtil.getString(input, "front");
      if (s != null)
         front = s.equals("TRUE");

      s = PropertyUtil.getString(input, "delay");
      if (s != null)
         emitter.setSpawnDelay(Float.parseFloat(s), emitter.getSpawnDelaySpread());

      String size = PropertyUtil.getString(input, "radius");
      String sizeMin = PropertyUtil.getString(input, "radiusDevMin");
      String sizeMax = PropertyUtil.getString(input, "radiusDevMax");

      if (size != null)
      {
         // When radius is present, radiusDevMin and radiusDevMax must be present as well, because
         // Float.parseFloat throws on a null string; the same holds for the velocity keys below.
         emitter.setSizes(Float.parseFloat(size), Float.parseFloat(sizeMin), Float.parseFloat(sizeMax));
      }

      for (int i = 0; i < 2; i++)
      {
         s = PropertyUtil.getString(input, PropertyNames.getVelocityAxisName(i));
         String min = PropertyUtil.getString(input, PropertyNames.getVelocityMinName(i));
         String max = PropertyUtil.getString(input, PropertyNames.getVelocityMaxName(i));
         if (s != null)
         {
            emitter.setAxisRange(i, Float.parseFloat(s), Float.parseFloat(min), Float.parseFloat(max));
         }
      }
   }

   @Override
   public SceneNode createGroup()
   {
      SceneNode result = ensureGroupFor(2);
      result.setDefaultFlags(944);

      return result;
   }

   public final particles.ParticleEmitter getEmitter()
   {
      return emitter;
   }

   public final BehaviorSprite getAttachedEntity()
   {
      return attachedEntity;
   }

   public final String getEntityAid()
   {
      return entityAid;
   }

   public final boolean isFront()
   {
      return front;
   }

   protected void updateEmitterPosition(BehaviorSprite follower, particles.ParticleEmitter emitter)
   {
      // Does nothing until a particle system has been assigned.
      if (emitter.getSystem() != null)
      {
         Transform self = follower.getLocalTransform();
         // Borrows scratch slot 1 from the follower's transform and must release it after use;
         // only the translation's x and y become the emitter origin.
         Transform offset = self.obtainScratch(1);
   
         VecF3D pos = new VecF3D();
         computeTransformTo(follower, offset);
         offset.getTranslation(pos);
         self.releaseScratch(1);
   
         emitter.setOrigin(pos.x, pos.y);
      }
   }

   public void setAttachedEntity(BehaviorSprite e)
   {
      String id = (e == null) ? null : e.getName();
      attachedEntity = e;
      // The target name becomes the entity's own name, and passing null clears both fields.
      entityAid = id;
   }

   public void setFront(boolean f)
   {
      front = f;
   }

   public void setParticleType(int type, int subType, IntSequence selector)
   {
      this.particleSystemType = type;
      this.particleSystemSubType = subType;
      this.particleType = selector;
   }

   public void applyParticleType()
   {
      BaseRingEntity system = getSection().createSweepResult(particleSystemType, particleSystemSubType, front);
   
      // The selector and the system are replaced only when the section returns a different system,
      // so changing only particleType with the same system has no effect here.
      if (system != emitter.getSystem())
      {
         emitter.setSpawnSelector(particleType);
         emitter.setSystem(system);
      }
   }
}
