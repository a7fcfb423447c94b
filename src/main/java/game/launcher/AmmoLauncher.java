/*
 * Manages a launcher's ammunition. A container node in child slot 1 holds one ammo actor per
 * configured (kind, variant) pair, and the subclass holds a single loaded item through swapAmmo
 * and getReserveItem. Selecting a type moves the matching actor out of the container into the
 * loaded position and leaves a null slot, which unloadAmmo later refills or launch detaches.
 * Launching hands the loaded actor to the owning TowerBase's actor group with a velocity, then
 * drives a mode cycle: 100 while reloading or cooling down, 101 when the type is reselected, and 0
 * otherwise. The type list is saved and restored as a comma-separated "launchTypes" property.
 */
package game.launcher;

import ads.collections.IntPairSet;
import ads.collections.MutablePair;
import ads.collections.PairSupport;
import ads.render.WordFlags;
import ads.sort.CloneUtil;
import ads.util.IntRange;
import ads.util.ObjectBlockList;
import app.effects.DecorAttachment;
import app.effects.FlashSprite;
import app.effects.PhysicsActor;
import app.layout.LayoutUtils;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.ParticleSystem;

public abstract class AmmoLauncher extends PhysicsActor {
   /**
    * Emitter size chosen by setFireMode from the team value; hasDefaultFireMode compares it
    * against the total-size choice.
    */
   private int fireMode;
   /**
    * Kind and variant last requested or loaded, with -1 for both meaning no choice;
    * reselectLaunchType replays them after a reload.
    */
   private int selectedKind = -1;
   private int selectedVariant = -1;
   /**
    * Scratch vector that every launch reuses to build direction times speed.
    */
   private VecF3D launchVelocity = new VecF3D();
   private final int team;
   /**
    * Copy of the list last given to setLaunchTypes, kept so onPreRender can write it back; null
    * when no list was given.
    */
   private IntPairSet launchTypes;
   /**
    * Counts launches; the copy constructor carries it over.
    */
   private int launchCount;
   private float range2;

   /**
    * Copies state into fresh objects: the type list is cloned and the velocity vector rebuilt, so
    * launches from the copy don't write into the source's vector.
    */
   public AmmoLauncher(AmmoLauncher from) {
      super(from);
      this.team = from.team;
      this.launchTypes = (IntPairSet)CloneUtil.cloneItem(from.launchTypes);
      this.selectedKind = from.selectedKind;
      this.selectedVariant = from.selectedVariant;
      this.launchVelocity = new VecF3D(from.launchVelocity);
      this.launchCount = from.launchCount;
      this.range2 = from.range2;
      this.fireMode = from.fireMode;
   }

   public AmmoLauncher(WorldScene factor, int stateFlags, int populateLevel, DecorAttachment sceneExtension) {
      super(factor, stateFlags, populateLevel, sceneExtension, null);
      // The team value fixes which emitter sizes setFireMode chooses from, and it cannot change
      // afterwards.
      this.team = this.getWorld().getDetailLevel();
      // Range scales with the section size; for example, a size of 2 gives 104.
      this.setRange2(this.getSection().getSize() * 52.0F);
      // Any argument other than 1 picks the section size, so new launchers start on the
      // section-size mode.
      this.setFireMode(0);
   }

   /**
    * Builds one ammo actor: it resolves the sprite for the pair, then attaches an inactive
    * SampleCycler driven by the ammo particle system, so the effect stays off until something
    * enables it.
    */
   protected PhysicsActor createAmmoItem(int kind, int variant) {
      PhysicsActor item = (PhysicsActor)this.getWorld().resolveSprite(kind, variant);
      TowerBase owner = (TowerBase)this.getSection();
      SampleCycler ammoEffect = new SampleCycler(3);
      ParticleSystem ps = this.getAmmoDefinition();
      ammoEffect.setSpawnSelector(new IntRange(0));
      ammoEffect.setSystem(ps);
      float buffer = ps.getEmitter(0).getLifetime();
      // The emitter lifetime is split into two equal halves around a zero middle; for example, a
      // lifetime of 4 gives sizes 2, 0, 2.
      float center = buffer / 2.0F;
      ammoEffect.setSizes(center, 0.0F, buffer - center);
      ammoEffect.setScale(owner.getScaledSpeed() * 5.0F);
      ammoEffect.setActive(false);
      item.addFlipped(ammoEffect);
      // The item is laid out and given the owner's effect configuration only when the owner
      // reports isActive5.
      if (owner.isActive5()) {
         LayoutUtils.layoutChildren(item, Integer.MAX_VALUE, null, 1, "Ammo");
         owner.configureEffectNode(item);
      }

      return item;
   }

   /**
    * Wherever the container yields null at the index, the loaded item is returned instead, so
    * buildLaunchTypeList can walk indices up to countAvailable() and still reach it.
    */
   public final PhysicsActor getLaunchItem(int index) {
      PhysicsActor result = (PhysicsActor)this.getLaunchChildren().childAt(index);
      return result == null ? this.getReserveItem() : result;
   }

   protected final SceneNode getLaunchChildren() {
      return this.childAt(1);
   }

   public abstract int getCapacity();

   /**
    * Returns null rather than an empty set when nothing is available; otherwise it returns one
    * pair per available item, including the loaded one through getLaunchItem.
    */
   public final IntPairSet buildLaunchTypeList() {
      int n = this.countAvailable();
      if(n == 0) {
         return null;
      } else {
         IntPairSet ammoList = new IntPairSet(n);

         for(int i = 0; i < n; ++i) {
            PhysicsActor item = this.getLaunchItem(i);
            ammoList.add(item.first(), item.second());
         }

         return ammoList;
      }
   }

   public final IntPairSet getLaunchTypes() {
      return this.launchTypes;
   }

   protected FlashSprite getAmmoDefinition() {
      return (FlashSprite)((TowerBase)this.getSection()).createSweepResult(20014, 0, false);
   }

   public final float getRange() {
      return this.range2;
   }

   public abstract PhysicsActor getReserveItem();

   /**
    * The null slot found here is the one selectSlot leaves behind when it lifts an item out; both
    * launch and unloadAmmo rely on finding it.
    */
   protected final int findFreeSlot() {
      return this.getLaunchChildren().getChildren().indexOf(null);
   }

   /**
    * Container children plus one for a loaded item; a missing container counts as zero.
    */
   public final int countAvailable() {
      SceneNode expected = this.getLaunchChildren();
      int result = 0;
      if(expected != null) {
         result += expected.getChildrenCount();
      }

      if(this.getReserveItem() != null) {
         ++result;
      }

      return result;
   }

   public final int getLaunchCount() {
      return this.launchCount;
   }

   public final MultiEmitter getLoader() {
      return (MultiEmitter)((TowerBase)this.getSection()).createSweepResult(20016, 0, true);
   }

   public final int getFireMode() {
      return this.fireMode;
   }

   /**
    * Returns 1 or 0 instead of a boolean: 1 when the current mode equals the total-size value that
    * setFireMode(1) picks.
    */
   public final int hasDefaultFireMode() {
      return this.fireMode == MultiEmitter.totalSize(this.team)?1:0;
   }

   public abstract boolean isReady();

   /**
    * True while reloading or cooling down (both run in mode 100).
    */
   public final boolean isBusy() {
      return this.getMode() == 100;
   }

   /**
    * Fires the loaded item. It takes the item out of the launcher and removes its empty container
    * slot. It then makes the item a body in the owner's actor group at ammoPosition, with velocity
    * direction times velocity, and notifies the item (if it listens) and the owner.
    */
   public final PhysicsActor launch(VecF3D ammoPosition, VecF3D direction, float velocity) {
      PhysicsActor ammo = this.swapAmmo(null);
      int slot = this.findFreeSlot();
      this.getLaunchChildren().detachChild(slot, true);
      TowerBase owner = (TowerBase)this.getSection();
      PhysicsBody body = ammo.getBody();
      body.set(1);
      owner.addActor(owner.getActorGroup(), ammo);
      ammo.getTransformSynced().setTranslationVec(ammoPosition);
      // For example, direction (0, 1, 0) with velocity 8 gives a linear velocity of (0, 8, 0);
      // direction is not normalised here.
      this.launchVelocity.set(direction);
      this.launchVelocity.scaleLocal(velocity);
      body.setLinearVelocity(this.launchVelocity);
      ++this.launchCount;
      this.getAmmoDefinition().removeAll();
      if(ammo instanceof ProjectileListener) {
         ((ProjectileListener)ammo).onLaunched(this, ammo, direction, velocity);
      }

      owner.onLaunched(this, ammo, direction, velocity);
      this.getWorld2().moveToEntity(1);
      // With ammo left the launcher enters cooldown; once empty it drops to mode 0, where
      // onStateChanged finds nothing to reload.
      if(this.countAvailable() > 0) {
         this.enterCooldownState();
      } else {
         this.setMode(0);
      }

      return ammo;
   }

   /**
    * Any loaded item is first put back into the container. The item at slot is then lifted out,
    * its slot set to null, and loaded; slot -1 loads nothing. The item, if it listens, and the
    * owner both get onEnter with true.
    */
   protected void selectSlot(int slot) {
      if(this.getReserveItem() != null) {
         this.unloadAmmo();
      }

      PhysicsActor ammo = null;
      if(slot != -1) {
         ammo = (PhysicsActor)this.getLaunchChildren().setChildAt(slot, null);
      }

      this.swapAmmo(ammo);
      if(ammo != null && ammo instanceof ProjectileListener) {
         ((ProjectileListener)ammo).onEnter(this, ammo, true);
      }

      ((TowerBase)this.getSection()).onEnter(this, ammo, true);
   }

   @Override
   public void setSceneRecursive(SceneEntity appState) {
      // Slot 1 is detached for the super call so the ammo container and its items are not given
      // the scene, then put back.
      SceneNode excluded = this.setChildAt(1, null);
      super.setSceneRecursive(appState);
      this.setChildAt(1, excluded);
   }

   /**
    * Loads the first container item matching kind and variant and returns true. With no match, or
    * with kind -1, it loads slot 0, records whatever type ended up loaded and returns false; if
    * nothing was loaded, both fields stay -1.
    */
   public boolean selectLaunchType(int kind, int variant) {
      SceneNode launchChildren = this.getLaunchChildren();
      int slot;
      if(kind != -1 && (slot = PairSupport.indexOfMatch(launchChildren.getChildren(), false, kind, variant)) != -1) {
         this.selectedKind = kind;
         this.selectedVariant = variant;
         this.selectSlot(slot);
         return true;
      } else {
         this.selectedKind = -1;
         this.selectedVariant = -1;
         this.selectSlot(0);
         MutablePair itype = this.getReserveItem();
         if(itype != null) {
            this.selectedKind = itype.first();
            this.selectedVariant = itype.second();
         }

         return false;
      }
   }

   protected final void reselectLaunchType() {
      this.selectLaunchType(this.selectedKind, this.selectedVariant);
   }

   @Override
   public void onPreRender(PropertyWriter writer) {
      super.onPreRender(writer);
      IntPairSet typeList = this.launchTypes;
      // Writes the property only when the list has entries, so an empty or missing list leaves it
      // unset.
      if(typeList != null && typeList.size() > 0) {
         PropertyUtil.setString(writer, "launchTypes", typeList.format(',', this.getWorld().getFrameConfig()));
      }

   }

   /**
    * Every entry of listeners must be a ProjectileListener; each one gets onLaunched with the same
    * arguments.
    */
   public void fireLaunchEvent(PhysicsActor ammo, VecF3D direction, float velocity, ObjectBlockList listeners) {
      int n = listeners.size();

      for(int i = 0; i < n; ++i) {
         ((ProjectileListener)listeners.get(i)).onLaunched(this, ammo, direction, velocity);
      }

   }

   /**
    * Each listener receives onRemove with this launcher.
    */
   public void notifyReady(ObjectBlockList listeners) {
      int n = listeners.size();

      for(int i = 0; i < n; ++i) {
         ((ProjectileListener)listeners.get(i)).onRemove(this);
      }

   }

   @Override
   protected void onStateChanged(int previous) {
      super.onStateChanged(previous);
      WordFlags state = this.getSection();
      switch(this.getMode()) {
      case 0:
         // In idle mode, an empty launcher with spare ammo starts reloading unless the section has
         // bits 128 set in word 3. In modes 100 and 101, those same bits force a return to idle.
         if(this.getReserveItem() == null && this.countAvailable() > 0 && !state.containsAnyAt(3, 128)) {
            this.enterReloadState();
         }
         break;
      case 100:
      case 101:
         if(state.containsAnyAt(3, 128)) {
            this.setMode(0);
         }
      }

   }

   /**
    * Each notify method forwards to a different ProjectileListener callback: onStay here, onEnter
    * in notifyItemChanged and onExit in notifyItemAdded.
    */
   public void notifyItemDetached(PhysicsActor ammo, ObjectBlockList listeners, boolean stayed) {
      int i = 0;

      for(int n = listeners.size(); i < n; ++i) {
         ProjectileListener listener = (ProjectileListener)listeners.get(i);
         listener.onStay(this, ammo, stayed);
      }

   }

   public void notifyItemChanged(PhysicsActor ammo, ObjectBlockList listeners, boolean stayed) {
      int i = 0;

      for(int n = listeners.size(); i < n; ++i) {
         ProjectileListener listener = (ProjectileListener)listeners.get(i);
         listener.onEnter(this, ammo, stayed);
      }

   }

   public void notifyItemAdded(PhysicsActor ammo, ObjectBlockList listeners) {
      int i = 0;

      for(int n = listeners.size(); i < n; ++i) {
         ProjectileListener listener = (ProjectileListener)listeners.get(i);
         listener.onExit(this, ammo);
      }

   }

   /**
    * Rebuilds the container from scratch. It creates the container in slot 1 on first use,
    * destroys existing children and appends a freshly created ammo item per pair in list order. A
    * copy of the list is stored, so later changes to the caller's list are not seen; a null list
    * leaves the container empty and launchTypes null.
    */
   public void setLaunchTypes(IntPairSet typeList) {
      SceneNode launchChildren = this.getLaunchChildren();
      if(launchChildren == null) {
         launchChildren = this.getWorld().createSpriteAtPosition(0, 16, true);
         launchChildren.setAt(2, 128);
         launchChildren.setEnabled(false);
         this.setChildAt(1, launchChildren);
      }

      launchChildren.destroyChildren();
      IntPairSet launchTypeCopy = null;
      if(typeList != null) {
         int i = 0;

         for(int n = typeList.getBlockCount(); i < n; ++i) {
            int kind = typeList.firstAt(i);
            int variant = typeList.secondAt(i);
            PhysicsActor ammo = this.createAmmoItem(kind, variant);
            this.getLaunchChildren().addChild2(ammo);
         }

         launchTypeCopy = (IntPairSet)typeList.copy();
      }

      this.launchTypes = launchTypeCopy;
   }

   @Override
   public void onInput(PropertyReader reader) {
      super.onInput(reader);
      String typeListString = PropertyUtil.getString(reader, "launchTypes");
      // A missing property leaves the current type list as it is.
      if(typeListString != null) {
         IntPairSet typeList = IntPairSet.parse(typeListString, ',', this.getWorld().getFrameConfig());
         this.setLaunchTypes(typeList);
      }

   }

   public abstract void setActive(boolean active);

   public void setRange2(float range2) {
      this.range2 = range2;
   }

   protected abstract PhysicsActor swapAmmo(PhysicsActor ammo);

   /**
    * An argument of 1 selects the total size for the team; any other value selects the section
    * size.
    */
   public void setFireMode(int teamSize) {
      int team = this.team;
      this.fireMode = teamSize == 1?MultiEmitter.totalSize(team):MultiEmitter.sectionSize(team);
   }

   /**
    * Takes out the loaded item and notifies the item (onEnter false) and the owner (onStay false).
    * The owner is told even when nothing was loaded. A real item is moved back to the origin and
    * placed into the container's null slot.
    */
   public void unloadAmmo() {
      PhysicsActor ammo = this.swapAmmo(null);
      if(ammo != null && ammo instanceof ProjectileListener) {
         ((ProjectileListener)ammo).onEnter(this, ammo, false);
      }

      ((TowerBase)this.getSection()).onStay(this, ammo, false);
      if(ammo == null) {
         return;
      }

      int slot = this.findFreeSlot();
      ammo.getTransformSynced().clearTranslation();
      this.getLaunchChildren().setChildAt(slot, ammo);
   }

   /**
    * Appends a new item to the container without loading it, then tells the owner through onExit.
    */
   public PhysicsActor addAmmo(int kind, int variant) {
      PhysicsActor ammo = this.createAmmoItem(kind, variant);
      this.getLaunchChildren().addChild2(ammo);
      ((TowerBase)this.getSection()).onExit(this, ammo);
      return ammo;
   }

   protected void onListenersAttached(ObjectBlockList listeners) {
   }

   protected void onListenersDetached(ObjectBlockList listeners) {
   }

   /**
    * Reload and cooldown share mode 100; MissileLauncher overrides the two entry points separately
    * to set different timers.
    */
   public void enterReloadState() {
      this.setMode(100);
   }

   protected void enterCooldownState() {
      this.setMode(100);
   }

   /**
    * Reloads only when the subclass's isReady holds.
    */
   public void reloadIfReady() {
      if(this.isReady()) {
         this.reload();
      }

   }

   @Override
   protected void onModeChanged(int previous, int mode) {
      super.onModeChanged(previous, mode);
      // Entering mode 101 loads the remembered type again, which is how a finished reload or
      // cooldown ends with an item loaded.
      if(mode == 101) {
         this.reselectLaunchType();
      }

   }

   /**
    * Returns the loaded item to the container, then reselects the remembered type. The same type
    * is loaded again if it is still present; otherwise slot 0's item is loaded.
    */
   public void reload() {
      this.unloadAmmo();
      this.reselectLaunchType();
   }
}
