package game.launcher;

import ads.collections.IntPairSet;
import ads.request.Quota;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.effects.FlockAgent;
import app.effects.PhysicsActor;
import app.effects.SceneBehavior;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;
import game.cards.AbstractCardIndex;
import game.cards.CardGroupState;
import game.cards.HandRank;
import game.cards.Indexed;

/**
 * Abstract base class for ammo board modes.<p>
 */
public abstract class AbstractWeapon extends TowerBase {
  /** List of active slot indices */
  private IntBlockList activeSlots = new IntBlockList(8, 16);

  /** List of pending slot indices */
  private IntBlockList pendingSlots = new IntBlockList(16, 32);

  /** Launch limit from the last slot rebuild */
  private int cachedLimit = Integer.MIN_VALUE;

  /** Scratch list */
  private final IntBlockList tempList = new IntBlockList(8, 16);

  /** Card score table */
  private final AbstractCardIndex lookupTable;

  /** Reusable HandRank */
  private final HandRank tmpKey;

  /** Reusable group state buffer */
  private CardGroupState sortBuffer;

  /** Current ammo agent */
  private FlockAgent currentAmmo;

  /**
   * While true, refreshSlots leaves cachedLimit at its last value.
   */
  private boolean disabled;

  /** Time left on the current ammo */
  private int reloadTimer;

  public AbstractWeapon(WorldScene stage, ArenaBase scene, Quota q,
                        String id, LaunchStats config, float v) {
    super(stage, scene, q, id, config, v);
    lookupTable = ScriptedLevel.getSecondaryCache();
    tmpKey = lookupTable.createHand();
    setAt(3, 2048);
    setAt(3, 4096);

  }

  /**
   * Score for the agent's filter at its body count, as given by the lookup table.
   */
  private int countFor(FlockAgent agent) {
    HandRank key = agent.getFilter();
    return getLookupTable().scoreOf(key, agent.getBody().getSecondCount());
  }
  
  /**
   * Rebuilds the launch limit from the pending and active slots.
   */
  protected final void refreshSlots() {
    if (disabled)
      return;
    rebuildSlots(pendingSlots, activeSlots);
  }

  /**
   * Fills the group buffer with both slot lists and caches the resulting
   * launch limit.
   *
   * @param loaded first slot list
   * @param unused second slot list
   */
  protected void rebuildSlots(IntBlockList loaded, IntBlockList unused) {
    int m = loaded.size();
    int n = unused.size();
    int key = Integer.MIN_VALUE;
    // With both lists empty, the buffer is untouched, onBufferReady is not called, and the limit
    // resets to MIN_VALUE, which blocks canFireNow. sortBuffer is only set by initialize, so this
    // must not run earlier.
    if (m > 0 || n > 0) {
      CardGroupState filter = sortBuffer;
      filter.reset();
      filter.addCardRange(loaded.getData(), 0, m);
      filter.addCardRange(unused.getData(), 0, n);
      if (filter.getResultCount() > 0) {
        filter.applyAny(tmpKey);
        // The limit is only set when the buffer yields results and the key gets an index;
        // otherwise it stays MIN_VALUE.
        if (tmpKey.hasIndex())
          key = lookupSlot(tmpKey, filter.getSecondCount());
      }
      onBufferReady(loaded, unused, filter);
    }
    cachedLimit = key;
  }

  /**
   * Copies the given agent into the current ammo, or resets it when null,
   * and restarts the reload timer.
   * @param agent agent to copy, or null
   */
  protected void setCurrentAmmo(FlockAgent agent) {
    // currentAmmo is set up in initialize and is reused: it is reset or overwritten here, never
    // replaced. Each call restarts the 1000-unit timer counted down in onIntValue.
    if (agent == null)
      currentAmmo.resetNeighbours();
    else
      currentAmmo.copyFrom(agent);
    reloadTimer = 1000;
  }

  /**
   * Removes the child's slot index from the pending list before removing it.
   *
   * @param stage parent node
   * @param index child index
   * @param isLive passed to the parent method
   */
  @Override
  public void removeChildAt(SceneNode stage, int index, boolean isLive) {
    // The child's index is read before the parent removes it.
    SceneNode body = stage.childAt(index);
    if (!isActivated() && body instanceof Indexed) {
      int btn = ((Indexed) body).index();
      if (btn != -1) {
        pendingSlots.remove(btn);
        refreshSlots();
      }
    }
    super.removeChildAt(stage, index, isLive);
  }
  
  /**
   * Resets the parent state and clears the slot lists when active.
   */
  @Override
  public void resetState() {
    super.resetState();
    // A preview session (not played) keeps both slot lists.
    if (!isActivated()) {
      activeSlots.clear();
      pendingSlots.clear();
    }
  }

  /**
   * The value of the hand the current group of cards makes, which canFireNow compares with the
   * best hand the level's cards can make.
   * @return hand value, 0 without a current group
   */
  @Override
  protected int getLaunchCount() {
    return getBonusCount();
  }

  /**
   * Adds the ammo bonus scores.
   *
   * @param n    scores
   */
  @Override
  protected void onScoresComputed(int[] n) {
    super.onScoresComputed(n);
    if (getLastState() == 6) {
      int bonus = getBonusCount();
      if (bonus > 0) {
        // n[1] carries the bonus. n[2] is added only when the bonus reaches the second-to-last
        // score threshold. n[3] only when it exceeds it, as the share at the settings maximum
        // minus n[2].
        n[1] = bonus;
      }

      if (bonus > 0) {
        ArenaBase scene = getStage();
        int base = n[0] + bonus;
        int jByY = scene.getThreshold(scene.getCount() - 2);
        if (bonus >= jByY) {
          n[2] = calcBonusShare(scene, getCurrentLauncher().countAvailable(), base);
          if (bonus > jByY)
            n[3] = calcBonusShare(scene, scene.getProperties().getInt("ammoRemainingBonusNumMax"), base) - n[2];
        }
      }
    }
  }

  /**
   * Initializes the parent, resets the current ammo and opens the group buffer.
   *
   * @param dynamicsWorld passed to the parent method
   * @param worldTransform passed to the parent method
   * @param stage passed to the parent method
   * @param capacity passed to the parent method
   * @param onAdd passed to the parent method
   */
  @Override
  public void setBodies(IntPairSet dynamicsWorld,
                         IntPairSet worldTransform,
                         float stage, float capacity,
                         boolean onAdd) {
    super.setBodies(dynamicsWorld, worldTransform, stage, capacity, onAdd);
    // Assumes the launch agent is a FlockAgent; it becomes the single buffer that setCurrentAmmo
    // copies into.
    currentAmmo = (FlockAgent) createBehavior();
    currentAmmo.resetNeighbours();
    sortBuffer = openBuffer(false);
  }

  /**
   * Fires current selected ammo
   * @return true if firing is possible now
   */
  @Override
  public boolean canAutoLaunch() {
    return canFireNow();
  }

  /**
   * Returns true if a limit is set, ammo is held and the launch count reaches the limit
   * @return true if firing is possible now
   */
  @Override
  protected boolean canFireNow() {
    // MIN_VALUE means no limit is set, and firing is never allowed then.
    return cachedLimit != Integer.MIN_VALUE && hasAmmo() && getLaunchCount() >= cachedLimit;
  }

  /**
   * Updates the ammo and resets the current ammo targets when retrying
   * @return result of the parent method
   */
  @Override
  public boolean isRetryAllowed() {
    // The ammo is ticked before the parent decides, so an expired timer is seen this call.
    step();
    boolean retry = super.isRetryAllowed();
    if (retry && hasAmmo())
      getCurrentAmmo().resetTargets();
    return retry;
  }

  /**
   * Returns true if effects are queued
   * @return true if queued effects exist
   */
  @Override
  protected boolean hasQueuedEffects() {
    boolean active = super.hasQueuedEffects();
    if (!active && getQueuedCount() > 0)
      active = true;
    return active;
  }

  /**
   * Spawns a unit; for type 20036 its index is added to the active slots.
   *
   * @param type     unit type
   * @param typeX    passed to the parent method
   * @return         created unit or null
   */
  @Override
  public PhysicsActor spawnUnit(int type, int typeX) {
    PhysicsActor ammo = super.spawnUnit(type, typeX);
    if (ammo != null) {
      if (type == 20036) {
        // Assumes units of this type are ClipPickup instances.
        activeSlots.add(((ClipPickup) ammo).index());
        refreshSlots();
      }
    }
    return ammo;
  }

  /**
   * Picks the last matching agent as current ammo and releases the others.
   *
   * @param	n	number of agents
   * @param	isLast	true to keep the other agents
   */
  @Override
  protected void onSolve(int n, boolean isLast) {
    // Every accepted agent is copied in and restarts the timer; the last accepted one stays
    // current.
    FlockAgent newAmmo = null;
    for(int i = 0; i < n; i++) {
      FlockAgent agent = (FlockAgent) getGroup(i);
      if (tryAssign(agent))
        newAmmo = agent;
    }
    // Other agents are released only when isLast is false and some agent was accepted.
    if (!isLast) {
      if (newAmmo != null)
        releaseOthers(n, newAmmo);

    }
  }

  /**
   * Updates the ammo and refreshes the display.
   *
   * @return result of the parent method
   */
  @Override
  protected int step() {
    int n = super.step();
    refreshLayers();
    return n;
  }

  /**
   * Moves the slot index of a collided body from the active to the pending list.
   * @param	source	projectile source launcher
   * @param node	collision target
   * @param	at		impact point
   * @param	force	impact velocity
   */
  @Override
  public void onLaunched(AmmoLauncher source, PhysicsActor node, VecF3D at, float force) {
    super.onLaunched(source, node, at, force);
    if (node instanceof Indexed) {
      Indexed bag = (Indexed) node;
      int btn = bag.index();
      if (btn != -1)  {
        activeSlots.remove(btn);
        pendingSlots.add(bag.index());
      }
    }
  }

  /**
   * Returns the buffer size.
   * @return 4
   */
  @Override
  public int getBufferSize() {
    return 4;
  }

  /**
   * Always reports queued points.
   * @param unused unused
   * @return true
   */
  @Override
  protected boolean hasPointsQueued(AmmoLauncher unused) {
    return true;
  }

  /**
   * Returns the score of the current ammo, or 0 without ammo.
   * @return numeric bonus
   */
  protected int getBonusCount() {
    if (!hasAmmo())
      return 0;
    FlockAgent unit = getCurrentAmmo();
    return countFor(unit);
  }

  /**
   * Makes the agent the current ammo if its filter matches.
   * @param picked agent to check
   * @return true if assigned
   */
  protected boolean tryAssign(FlockAgent picked) {
    HandRank key = picked.getFilter();
    // Rejects an agent whose filter has no index, or an index below the agent's layer.
    if (!key.hasIndex() || key.getIndex() < picked.getLayer())
      return false;
    int status = picked.priorityOf(currentAmmo);
    // Only priority results 0 and 2 replace the current ammo.
    if (((status == 2) || (status == 0))) {
      setCurrentAmmo(picked);
      return true;
    }
    return false;
  }

  /**
   * Resets all other agents whose filter has an index or an index of -1.
   *
   * @param	n	number of agents
   * @param except agent to keep
   */
  protected void releaseOthers(int n, FlockAgent except) {
    for(int i = 0; i < n; i++) {
      FlockAgent agent = (FlockAgent) getGroup(i);
      if (agent != except)  {
        HandRank key = agent.getFilter();
        // Only agents whose filter has an index, or whose index is -1, are reset.
        if (key.hasIndex() || key.getIndex() == -1)  {
          agent.resetNeighbours();
        }
      }
    }
  }

  /**
   * Adds the slot indices of all loaded launcher items.
   * @param tempList list to fill
   */
  protected void collectSlots(IntBlockList tempList) {
    ObjectBlockList launcherList = getLauncherList();
    int listSize = launcherList.size();
    for(int i = 0; i < listSize; i++) {
      AmmoLauncher launcher = (AmmoLauncher) launcherList.get(i);
      int n = launcher.countAvailable();
      for(int j = 0; j < n; j++) {
        PhysicsActor item = launcher.getLaunchItem(j);
        if (item instanceof Indexed) {
          Indexed bag = (Indexed) item;
          int slot = bag.index();
          if (slot != -1) {
            tempList.add(slot);
          }
        }
      }
    }
  }

  /**
   * Adds the slot indices of the children of the root node.
   * @param tempList list to fill
   */
  protected void collectLoaded(IntBlockList tempList) {
    // the data array may hold null entries, which are skipped
    ObjectBlockList slotList = getActorGroup().getChildren();
    int nulls = slotList.getNonNullCount();
    if (nulls > 0) {
      SceneNode[] slots = (SceneNode[]) slotList.getData();
      int found = 0;
      // Visits entries from the start of the array until getNonNullCount non-null entries have been
      // seen or the array ends; null entries do not count.
      for (int i = 0; found < nulls && i < slots.length; i++) {
        SceneNode slot = slots[i];
        if (slot != null) {
          if (slot instanceof Indexed) {
            Indexed bag = (Indexed) slot;
            int tray = bag.index();
            if (tray != -1) {
              tempList.add(tray);
            }
          }
          found++;
        }
      }
    }
  }

  /**
   * Returns the score scaled by the bonus factor
   * @param scene level
   * @param used bonus factor index
   * @param score base level score
   * @return calculated points
   */
  protected int calcBonusShare(ArenaBase scene, int used, int score) {
    float n = scene.ammoRemainingBonus(used);
    // A non-positive factor yields 0. The product is truncated, e.g. score 1200 × factor 1.5 =
    // 1800.
    if (n > 0)
      return (int) (score * n);
    return 0;
  }

  /**
   * True while the launch limit is frozen at its last value (see refreshSlots).
   */
  public final boolean isDisabled() {
    return disabled;
  }

  /**
   * Returns the current ammo
   * @return current ammo
   */
  public final FlockAgent getCurrentAmmo() {
    return currentAmmo;
  }

  protected final AbstractCardIndex getLookupTable() {
    return lookupTable;
  }

  /**
   * Returns true while the reload timer runs.
   * @return true if ammo available
   */
  public final boolean hasAmmo() {
    return reloadTimer > 0;
  }

  /**
   * Returns true if this is a fire event
   * @param type event code
   * @return true if this is a fire event
   */
  protected boolean isFireCode(int type) {
    return (type == 2 || type == 101);
  }


  /**
   * Moves indexed children toward the end of the child list (1 pass version)
   *
   */
  protected void compactSlots() {
    ObjectBlockList slotList = getActorGroup().getChildren();
    int nulls = slotList.getNonNullCount();
    if (nulls > 0) {
      int nullVal = nulls - 1;
      int found = 0;
      // iterate backwards
      for (int i = nulls - 1; i >= 0; i--) {
        SceneNode slot = (SceneNode) slotList.get(i);
        if (slot != null && slot instanceof Indexed) {
          int index = nullVal - found;
          // Entries only move upward. The ones shifted down were already visited, so one pass is
          // enough.
          if (index > i) {
            slotList.removeAt2(i);
            slotList.insertAt(slot, index);
          }
          found++;
        }
      }
    }
  }

  /**
   * Compacts the child list and rebuilds the slot lists when active.
   */
  @Override
  protected void recordLevelPlayed() {
    super.recordLevelPlayed();
    if (!isActivated()) {
      // Compacting runs before collecting, and the limit is rebuilt only after both lists are
      // filled.
      compactSlots();
      collectSlots(activeSlots);
      collectLoaded(pendingSlots);
      refreshSlots();
    }
    setThresholds(500, 500, 4000);
  }

  /**
   * Each group of linked cards gets a weapon slot that scores it as a hand; a group needs at
   * least two cards, and any ranked hand counts.
   */
  @Override
  protected SceneBehavior createBehavior() {
    return new WeaponSlot(this, openBuffer(true), 0, 2);
  }

  protected final CardGroupState openBuffer(boolean b) {
    return getLookupTable().createState(b);
  }

  protected void onBufferReady(IntBlockList loaded, IntBlockList unused, CardGroupState s) {
    // NOP
  }

  /**
   * Counts down the reload timer and updates launching.
   * @param n tick change
   */
  @Override
  public void onIntValue(int n) {
    super.onIntValue(n);
    if (!hasLastState() && !isActivated()) {
      // Count down unpaused delay timer for prior ammo reload
      if (!isSuspended()) {
        // The timer stops at 0, and expiry resets the current ammo. While paused, neither the
        // countdown nor launching advances.
        if (reloadTimer > 0) {
          reloadTimer -= n;
          if (reloadTimer <= 0)  {
            reloadTimer = 0;
            currentAmmo.resetNeighbours();
          }

        }
        if (isFireCode(getMode())) {
          step();
          applyToGroups(n);
        }
      }
    }
  }

  /**
   * Looks up the score for the key and locks launching when it is too low.
   *
   * @param key ammo score key
   * @param nHit count passed to the lookup
   * @return looked up score
   */
  protected int lookupSlot(HandRank key, int nHit) {
    int left = getLookupTable().scoreOf(key, nHit);
    // Lock launcher when the score is missing or too low
    if ((left == Integer.MIN_VALUE || left < getStage().getBestScore()) && !isLaunchLocked()) {
      setLaunchLocked(true);
    }
    return left;
  }
}
