/*
 * Runs an aimable launcher turret whose barrel is child slot 1. Pointer events and key-timed tasks
 * switch it on, set its aim, and fire or cancel through fireTowards, fireAtAngle and fireLevel,
 * which all funnel into fireAlong. With fire false, fireAlong is a preview: it pulls the barrel
 * back along the aim by an amount that grows with strength, reserves or releases a path slot and
 * reconfigures the loader. With fire true it launches, hands off to a grabber, or reloads.
 * onStateChanged steers yaw and pitch from keys each tick and advances cooldownTicks, where
 * Integer.MIN_VALUE means no count is running.
 */
package game.launcher;

import ads.util.ObjectBlockList;
import app.effects.ActorBase;
import app.effects.BehaviorSprite;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.input.InputManager;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.math.MathUtil;
import app.pool.PooledItem;
import app.scene5.SceneNode;
import app.slot.SlotController;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;
import timing.TimedTask;

public class Turret extends BehaviorSprite
{
   /**
    * Strength of the last preview, used to tell whether strength is rising or falling; despite the
    * name it is not an angle.
    */
   private float lastAimAngle;
   /**
    * Set by a non-release pointer event so the next active tick previews towards aimDirection
    * instead of the keyboard angles.
    */
   private boolean pendingFire;

   /**
    * Keyboard aim in radians, fed to cos and sin in fireAtAngle.
    */
   private float yawAngle;
   /**
    * Keyboard strength, kept within 0 to 1 by onStateChanged and zeroed after a launch.
    */
   private float pitchAngle;
   private int cooldownTicks;
   /**
    * baseBounds is the unscaled box; bounds is the scaled copy that combineBounds reports.
    */
   private BoundingBox2 baseBounds = new BoundingBox2();
   private BoundingBox2 bounds = new BoundingBox2();
   private VecF3D aimDirection = new VecF3D();
   private final SlotController pathTracker = new SlotController();
   private boolean active;

   public Turret(final Turret m)
   {
      super(m);
      active = m.active;
      baseBounds.copyFrom(m.baseBounds);
      bounds.copyFrom(m.bounds);
      aimDirection.set(m.aimDirection);
      yawAngle = m.yawAngle;
      pitchAngle = m.pitchAngle;
      cooldownTicks = m.cooldownTicks;
   }

   public Turret(final WorldScene worldScene, DecorAttachment d)
   {
      super(worldScene,20021,0,d);
      setAt(2,256);
      setAt(2,260);
      // getChildCount4 is overridable, so a subclass that reserves more slots gets them here.
      initCapacity(getChildCount4(),false);
      float r = getSection().getSize() * 35/2;
      setBounds(new BoundingBox2(-r,-r,r,r));
      int mdlFlags = 7152;

      // Chooses the group's default flags by whether the input manager reports feature 1.
      if (!worldScene.getContext().getInputManager().hasFeature(1))
         mdlFlags = 7167;
      getOrCreateGroup().setDefaultFlags(mdlFlags);

      resetCooldown();
   }

   private MissileLauncher getWorldLayer()
   {
      return (MissileLauncher)getParent();
   }

   /**
    * Turns yaw n into a unit vector in the xy plane and passes y on as strength.
    */
   private PhysicsActor fireAtAngle(boolean fire,float n,float y)
   {
      VecF3D v = VecF3D.getTemp();

      v.x = (float)Math.cos(n);
      v.y = (float)Math.sin(n);
      v.z = 0f;

      PhysicsActor pa = fireAlong(fire,v,y);

      VecF3D.popTemp();
      return pa;
   }

   private PhysicsActor fireCurrentAngle()
   {
      PhysicsActor pa = fireAtAngle(true,yawAngle,pitchAngle);
      // Deactivates only when a projectile was actually launched. A grabber hand-off or a reload
      // returns null and leaves the turret active.
      if (pa != null)
         setActive(false);
      return pa;
   }

   private PhysicsActor fireLevel()
   {
      // Strength 0 is below the 0.3 launch threshold, so this always reloads rather than launches.
      return fireAtAngle(true,yawAngle,0f);
   }

   private PhysicsActor fireAlong(boolean fire,final VecF3D v,float y)
   {
      TowerBase tw = (TowerBase)getSection();
      PhysicsActor bp = getBarrel();
      PhysicsActor pa = null;

      if (bp != null)
      {
         VecF3D emit = VecF3D.getTemp();
         VecF3D tmp = VecF3D.getTemp();

         getWorldTransform().getTranslation(emit);

         MissileLauncher ml = getWorldLayer();
         
         float range = ml.getRange();

         // For example, section size 2 and strength 0.5 give emitRange 5. Velocity also grows
         // linearly with strength and the barrel's mass.
         float emitRange = tw.getSize()*5*y;
         float velocity = range*y * bp.getBody().getMass();

         tmp.set(emit);
         // tmp is the emit point pulled back against v by emitRange, and off is that pull-back
         // relative to emit. For example, v (1,0) with emitRange 5 gives off (-5,0).
         tmp.addComponents(-v.x*emitRange,-v.y*emitRange,0f);
         VecF3D off = VecF3D.getTemp();
         MultiEmitter loader = ml.getLoader();

         off.set(tmp);
         off.subtractLocal(emit);

         if (fire)
         {
            pathTracker.releaseSlot();
            // Strength under 0.3 cancels into a reload instead of a launch.
            if (y >= 0.3f)
            {
               Grabber d = null;
               if (bp instanceof LaunchBody)
               {
                  LaunchBody lb = (LaunchBody)bp;
                  // A detachable launch body, while the tower's config is 1 and the grabber is
                  // untethered, is attached at tmp instead of launched.
                  if (lb.isDetachable() && tw.getConfig().getCurrent() == 1)
                  {
                     Grabber lc = tw.getLaunchController();
                     if (!lc.isTethered())
                        d = lc;
                  }
               }

               if (d != null)
                  d.attachTo(this,tmp);
               else
               {
                  pa = ml.launch(tmp,v,velocity);
                  pitchAngle = yawAngle = 0f;
               }
            }
            else
               ml.reload();
         }
         else
         {
            Transform t = bp.getTransformSynced();
            ScalableBody sbp = (ScalableBody)bp.getSpriteInfo();
            t.setTranslationVec(off);

            // A range of 1E06F is treated like no range and leaves the barrel's rotation
            // untouched.
            if (sbp.hasRange() && sbp.range != 1E06F)
            {
               float a = MathUtil.angleOf(v.x,v.y) - sbp.range;

               t.setComponent(2,a);
            }
            markNeedsUpdate();

            // A path slot is requested only while strength rises above the last preview and handed
            // back via releaseSlot when it falls; an equal value changes nothing.
            if (!pathTracker.hasValidSlot())
            {
               if (y > lastAimAngle)
                  tw.getPathing().request(2,-1,2,false,pathTracker);
            }
            else if (pathTracker.hasValidSlot() && y < lastAimAngle)
               pathTracker.releaseSlot();
            // Track marks and loader are rebuilt on every preview, so they follow the latest aim
            // and strength.
            updateTrackMarks(off,v,emitRange);
            loader.configure(bp,tw,tmp,v,velocity,ml.getFireMode());
            lastAimAngle = y;
         }

         // Returns emit, tmp and off together.
         VecF3D.popTemps(3);
      }
      return pa;
   }

   private PhysicsActor fireTowards(boolean fire,final VecF3D m)
   {
      VecF3D v = VecF3D.getTemp();
      VecF3D origin = VecF3D.getTemp();
      float len;
      float y;
      float r;

      getWorldTransform().getTranslation(origin);
      v.setDifference(origin,m);
      len = v.length();
      r = getSection().getSize();
      // Strength grows with distance up to ten section sizes. With size 2, a distance of 10 gives
      // 0.5, and 20 or more gives 1.
      y = Math.min(1f,len/(r*10.0f));
      // At zero distance v is left at zero length and strength is 0.
      if (len > 0f)
         v.scaleLocal(1f/len);
      PhysicsActor pa = fireAlong(fire,v,y);

      VecF3D.popTemps(2);
      return pa;
   }

   protected void drawBackground(ObjectBlockList x) {}
   protected void drawForeground(ObjectBlockList x) {}

   public final int getCooldownTicks()
   {
      // While active, no press count is reported.
      if (active)
         return Integer.MIN_VALUE;
      return cooldownTicks;
   }

   protected final PhysicsActor getBarrel()
   {
      return (PhysicsActor)childAt(1);
   }

   protected int getChildCount4()
   {
      return 2;
   }

   PhysicsActor replaceBarrel(PhysicsActor pa)
   {
      // Swapping the barrel drops the path slot and the strength history, so the next preview
      // starts fresh.
      PhysicsActor prev = (PhysicsActor)setChildAt(1,pa);

      lastAimAngle = 0f;
      pathTracker.releaseSlot();

      ActorBase emitter = getSection();
      if (pa != null)
      {
         Transform t = getLocalTransform().obtainScratch(1);

         pa.reset();
         pa.getTransformSynced().setComponent(2,0f);
         BoundingBox bb = pa.getBoundsNode();
         VecF3D off = VecF3D.getTemp();

         computeTransformTo(emitter,t);
         off.setZero();
         t.transformVector(off,1);

         t.releaseScratch(1);
         // Sweeps around the barrel's position in the section's space, with a radius of 85% of the
         // barrel's larger box side.
         emitter.sweepQueryResult(off,Math.max(bb.getSizeX(),bb.getSizeY())*0.85f,20008,null);
         VecF3D.popTemp();
      }
      else
      {
         VecF3D off = VecF3D.ZERO, aim = VecF3D.ORIGIN;
         // Float.MAX_VALUE makes updateTrackMarks clear the marks without rebuilding them. The
         // loader is then configured with the null barrel and zero velocity.
         updateTrackMarks(off,aim,Float.MAX_VALUE);
         MultiEmitter loader = getWorldLayer().getLoader();
         loader.configure(pa,emitter,off,aim,0.0f,0);
      }
      return prev;
   }

   protected void resetCooldown()
   {
      cooldownTicks = Integer.MIN_VALUE;
   }

   protected PhysicsActor fireByFlag(boolean fire)
   {
      return fire ? fireCurrentAngle() : fireLevel();
   }

   protected void updateTrackMarks(final VecF3D loc,final VecF3D dir, final float power) {}

   @Override
   public boolean acceptsAll(int n)
   {
      // Accepts only codes 3 and 4, which acceptsAny turns into on and off.
      return n == 3 || n == 4;
   }

   void setActive(boolean b)
   {
      // Repeated calls with the same value do nothing, so listeners hear each change once.
      if (active != b)
      {
         active = b;
         PhysicsActor child = getBarrel();
         if (child != null)
         {
            MissileLauncher ml = getWorldLayer();

            // Deactivating resets the barrel transform, undoing the preview pull-back; activating
            // starts a pathing slot on the section.
            if (!b)
               child.getTransformSynced().reset();
            else
               getSection().getPathing().startSlot(25, 3);
            if (child instanceof ProjectileListener)
               ((ProjectileListener)child).onStay(ml,child,b);
            ((TowerBase)getSection()).onStay(ml,child,b);
         }

         // Every change clears the strength history, pending preview, press count and path slot.
         lastAimAngle = 0f;
         pendingFire = false;
         resetCooldown();
         pathTracker.releaseSlot();
      }
   }

   protected void scaleBounds(float m)
   {
      // Always scales from baseBounds, so calls don't compound: scaling by 2 and then by 3 leaves
      // 3 times the base.
      bounds.copyFrom(baseBounds);
      bounds.scaleXY(m,m);
      markNeedsUpdate();
      reset();
   }

   public void setBounds(final BoundingBox2 m)
   {
      baseBounds.copyFrom(m);
      bounds.copyFrom(baseBounds);
   }

   @Override
   public int acceptsAny(SceneNode visitor,int n)
   {
      if (n == 3)
         setActive(true);
      else if (n == 4)
         setActive(false);
      // Returns 1 for every code; only 3 and 4 change state.
      return 1;
   }

   protected void setEnabledState(boolean b)
   {
      getGroup().setEnabled(b);
      if (!b)
      {
         SceneNode c = getBarrel();
         if (c != null)
            c.getTransformSynced().reset();
      }
   }

   @Override
   protected void onStateChanged(int time)
   {
      super.onStateChanged(time);
      if (active)
      {
         TowerBase tw = (TowerBase)getSection();
         int cooldownTicks = this.cooldownTicks;

         // Aiming continues while no count runs or the count is still below the tower's reload
         // ticks. Once it reaches them, the turret reloads and switches off.
         if (cooldownTicks == Integer.MIN_VALUE || cooldownTicks < tw.getReloadTicks())
         {
            if (pendingFire)
            {
               fireTowards(false,aimDirection);
               pendingFire = false;
            }
            else
            {
               // Key steering is skipped while the grabber is tethered, but the preview still
               // refreshes.
               if (!tw.getLaunchController().isTethered())
               {
                  InputManager m = InputManager.getInstance();
                  // With time 17, a is 1, so held keys move pitch by 0.015 and yaw by 0.012566371
                  // radians.
                  float a = time / 17.0f;
                  float angle = 0.015f * a;
                  float rotation = a * 0.012566371f;

                  if (m.isPressed(65538))
                     pitchAngle = Math.min(pitchAngle+angle,1f);
                  else if (m.isPressed(65539))
                     pitchAngle = Math.max(pitchAngle-angle,0f);

                  if (m.isPressed(65536))
                     yawAngle -= rotation;
                  else if (m.isPressed(65537))
                     yawAngle += rotation;
               }
               fireAtAngle(false,yawAngle,pitchAngle);
            }
         }
         else
         {
            fireLevel();
            setActive(false);
         }
      }

      // This runs after any setActive(false) above has reset the count, so a timed-out turret
      // stops counting.
      if (cooldownTicks != Integer.MIN_VALUE)
         cooldownTicks += time;
   }

   protected void renderExtras(AmmoLauncher r) {}

   @Override
   protected BoundingBox combineBounds(BoundingBox t,BoundingBox r)
   {
      SceneNode bp = getBarrel();

      // No barrel means no bounds at all.
      if (bp == null)
         return null;
      r.setFromRectUnitZ(bounds);
      return r;
   }

   @Override
   public void onEvent(PooledItem e)
   {
      TowerBase tw = (TowerBase)getSection();
      // Free events and events during a suspended tower are ignored and left unclaimed.
      if (!e.free && !tw.isSuspended())
      {
         if (e instanceof QueuedEvent)
         {
            Pointer ptr = ((QueuedEvent)e).getPointer();

            if (active)
            {
               if (getBarrel() == null)
                  return;
               ptr.applyTransform(aimDirection);
               aimDirection.z = tw.getOffset();

               // Index 32 fires at once; any other pointer index only queues a preview for the
               // next tick.
               if (e.index == 32)
               {
                  fireTowards(true,aimDirection);
                  pendingFire = false;
               }
               else
                  pendingFire = true;
            }
            else if (e.index == 16)
            {
               // While inactive, index 16 makes the pointer start tracking afresh.
               ptr.clearTracking();
               ptr.setTracked(true);
            }
            else
               return;
         }
         else if (e instanceof TimedTask)
         {
            TimedTask tt = (TimedTask)e;
            int actorIndex = e.index;

            // With index 1, depth 65540 starts the press count at 0 unless the grabber is
            // tethered, and depth 65541 cancels an active turret.
            if (actorIndex == 1)
            {
               if (tt.depth == 65540)
               {
                  if (!tw.getLaunchController().isTethered())
                  {
                     cooldownTicks = 0;
                     e.setPayload(this);
                  }
               }
               else if (tt.depth == 65541)
               {
                  if (active)
                  {
                     fireLevel();
                     setActive(false);
                     e.setPayload(this);
                  }
               }
            }
            else if (actorIndex == 2 && tt.depth == 65540)
            {
               int cooldownTicks = this.cooldownTicks;

               // A press shorter than the owner's maximum press duration fires when active, or
               // activates and previews when not. A longer one cancels an active turret. The count
               // is reset either way.
               if (cooldownTicks != Integer.MIN_VALUE)
               {
                  if (cooldownTicks < tt.getOwner().getMaxPressDuration())
                  {
                     if (active)
                        fireCurrentAngle();
                     else
                     {
                        setActive(true);
                        fireAtAngle(false,yawAngle,pitchAngle);
                     }
                  }
                  else if (active)
                  {
                     fireLevel();
                     setActive(false);
                  }
                  resetCooldown();
               }
               e.setPayload(this);
            }

            // Other timed tasks are claimed only while active and when their depth maps to a key
            // code.
            if (!active || e.free || InputManager.mapKeyCode(tt.depth) == -1)
               return;
         }
         else
            return;

         e.setPayload(this);
      }
   }
   
   @Override
   public Object copy()
   {
      return new Turret(this);
   }
}
