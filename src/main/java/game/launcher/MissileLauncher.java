/*
 * Missile launcher whose loaded item lives in a Turret ammo box in child slot 3, with optional
 * backdrop and frame nodes in slots 2 and 4. It times the shared mode 100: reloadTimer is 0 after
 * a reload request and 2000 after a shot. Once elapsed time reaches it and the owner has no active
 * slots, the mode moves to 101, which enables the box and reselects ammo. Entering 0 or 100
 * disables the box and zeroes the loader's point count, so isReady stays false until the loader
 * gets points again.
 */
package game.launcher;

import ads.util.ObjectBlockList;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.layout.LayoutUtils;
import app.scene5.SceneNode;

public class MissileLauncher extends AmmoLauncher {
   /**
    * Elapsed-time threshold for leaving mode 100, compared against getElapsed() in onStateChanged.
    */
   private int reloadTimer;

   public MissileLauncher(MissileLauncher from) {
      super(from);
      this.reloadTimer = from.reloadTimer;
   }

   public MissileLauncher(WorldScene factor, DecorAttachment sceneExtension) {
      super(factor, 20020, 0, sceneExtension);
      this.initCapacity(5, false);
      Turret ammoBox = (Turret)factor.resolveFirst(20021);
      ammoBox.renderExtras(this);
      // The ammo box must be in slot 3 before getAmmoBox is used, since capacity, the loaded item
      // and swapping all go through it.
      this.setChildAt(3, ammoBox);
   }

   /**
    * Variant with background and foreground nodes, which are resolved around the ammo box when
    * listeners attach and detach.
    */
   public MissileLauncher(WorldScene factor, DecorAttachment sceneExtension, SceneNode backdrop, SceneNode frame) {
      this(factor, sceneExtension);
      this.clearAt(2, 512);
      this.setAt(2, 256);
      this.setAt(2, 128);
      this.setChildAt(2, backdrop);
      this.setChildAt(4, frame);
   }

   @Override
   public final int getCapacity() {
      return this.getAmmoBox().getCooldownTicks();
   }

   @Override
   public final PhysicsActor getReserveItem() {
      return this.getAmmoBox().getBarrel();
   }

   @Override
   public boolean isReady() {
      return this.getLoader().getPointCount() > 0;
   }

   @Override
   protected void onStateChanged(int previous) {
      super.onStateChanged(previous);
      TowerBase owner = (TowerBase)this.getSection();
      switch(this.getMode()) {
      case 100:
         // For example, after a shot reloadTimer is 2000, so the launcher stays in 100 until at
         // least 2000 has elapsed and the owner reports zero active slots.
         if(this.getElapsed() >= this.reloadTimer && owner.countActiveSlots() == 0) {
            this.setMode(101);
         }
         break;
      case 101:
         // In mode 101 the box is rescaled to the rail width that scaleToWidth derives from the
         // front slots sprite's axis 2 relative to the rail centre; the scale is that width over
         // the rail body's width.
         RailConstraint body = (RailConstraint)owner.getPhysicsShape();
         float railSize = body.scaleToWidth(owner.getFrontSlotsSprite().getLocalTransform().getAxis(2) - body.getCenterY());
         float scale = railSize / body.getBody().getWidth();
         this.getAmmoBox().scaleBounds(scale);
      }

   }

   @Override
   public void setActive(boolean enabledState) {
      this.getAmmoBox().setEnabledState(enabledState);
   }

   @Override
   protected PhysicsActor swapAmmo(PhysicsActor ammo) {
      return this.getAmmoBox().replaceBarrel(ammo);
   }

   protected final Turret getAmmoBox() {
      return (Turret)this.childAt(3);
   }

   public void positionAmmoBox(float x, float y) {
      this.getAmmoBox().getTransformSynced().setTranslation(x, y, 0.0F);
   }

   @Override
   protected void onListenersAttached(ObjectBlockList listeners) {
      super.onListenersAttached(listeners);
      Turret ammoBox = this.getAmmoBox();
      SceneNode back = this.childAt(2);
      if(ammoBox != null) {
         ammoBox.drawBackground(listeners);
      }

      if(back != null) {
         LayoutUtils.resolveTarget(back, listeners);
      }

   }

   @Override
   public Object copy() {
      return new MissileLauncher(this);
   }

   @Override
   protected void onListenersDetached(ObjectBlockList listeners) {
      super.onListenersDetached(listeners);
      Turret ammoBox = this.getAmmoBox();
      SceneNode front = this.childAt(4);
      if(ammoBox != null) {
         ammoBox.drawForeground(listeners);
      }

      if(front != null) {
         LayoutUtils.resolveTarget(front, listeners);
      }

   }

   @Override
   public void enterReloadState() {
      super.enterReloadState();
      this.reloadTimer = 0;
   }

   @Override
   protected void enterCooldownState() {
      super.enterCooldownState();
      this.reloadTimer = 2000;
   }

   @Override
   public void reloadIfReady() {
      // An unready loader has its box cooldown reset before the base class checks isReady.
      if(!this.isReady()) {
         this.getAmmoBox().resetCooldown();
      }

      super.reloadIfReady();
   }

   @Override
   protected void onModeChanged(int previous, int mode) {
      super.onModeChanged(previous, mode);
      switch(mode) {
      case 0:
      case 100:
         this.getLoader().setPointCount(0);
         this.getAmmoBox().setEnabledState(false);
         break;
      case 101:
         this.getAmmoBox().setEnabledState(true);
      }

   }

   @Override
   public void reload() {
      super.reload();
      // The box is deactivated after reloading; entering mode 101 later enables its state again.
      this.getAmmoBox().setActive(false);
   }
}
