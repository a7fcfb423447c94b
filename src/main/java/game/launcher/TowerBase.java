/*
 * An abstract tower sprite group that builds its own scene layers, finds its ammo launchers, and
 * drives a launch-and-score cycle. createBody must run first. It calls createLayerNodes, lets the
 * stage fill the layers, fills launcherList from the actor group, places the rail camera between
 * the marker nodes, installs the Shot in slot 0 and registers progress entries. After that,
 * launcher callbacks (onLaunched, onEnter, onStay, onExit, onRemove) and onContact update the
 * front slots and counters. Each tick, onIntValue accumulates charge against the thresholds, runs
 * the mode machine and calls finishLaunchSequence once a launch is due.
 */
package game.launcher;

import com.nornetor.jmes.math.vec.VecF3D;

import app.effects.BaseRingEntity;
import app.effects.BaseSpriteGroup;
import app.effects.Camera;
import app.effects.FlashSprite;
import app.effects.ItemSet;
import app.effects.Launcher;
import app.effects.NumberDisplay;
import app.effects.PhysicsActor;
import app.effects.PageLayer;
import app.effects.Viewport;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import collections.BlockList;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.level2.LevelData;
import ads.render.FlagUtils;
import ads.request.CountedItem;
import ads.request.LevelProgress;
import ads.request.PathWalker;
import ads.request.Quota;
import ads.request.Sprite;
import app.layout.AbstractWidget;

import app.layout.LayoutUtils;
import ads.collections.IntPairSet;
import ads.collections.PairList;
import ads.collections.PairSupport;

import app.element.PerspectiveCamera;
import app.element.RenderContext;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.slot.SpriteManager;
import text.layout.TextLayout;
import app.transform.Transform;
import app.math.MathUtil;


/**
 * Children 0 to 11 are fixed slots: 0 is the Shot, 3 and 10 are optional page layers, 4 and 7 are
 * decor, 5 and 8 are the back and front effect groups, 6 is the physics group, 9 ends up holding
 * the launch controller, and 11 holds the rail markers.
 */
public abstract class TowerBase
extends BaseSpriteGroup
implements ProjectileListener {
    /**
     * Mode ids for the onIntValue state machine. The modes 100 (the start state), 103 and 106 are
     * written as bare numbers there.
     */
    protected static final int M_HIT = 101;
    protected static final int M_IDLE = 102;
    private static final int M_QUICK_ATTACK = 105;
    protected static final int M_ATTACK = 104;
    protected static final int M_END = 107;
    /**
     * A one-element output buffer passed to moveToEntityRef when the warmup in mode 100 starts.
     */
    private static final int[] scratchInts = new int[1];
    /**
     * Listeners that each launcher notification is forwarded to; addListener and removeListener
     * keep it free of duplicates.
     */
    private ObjectBlockList actorList = new ObjectBlockList(4, 4);
    /**
     * Tick deltas summed in onIntValue while no effects are queued, and compared against
     * primaryThreshold or tertiaryThreshold. resetCharge zeroes it, as does every entry into
     * M_HIT.
     */
    private int chargeAccum;
    /**
     * Pairs that tryClaimCell matches against and setSlotCell adds to.
     */
    private IntPairSet slotGrid = new IntPairSet(4, 8);
    /**
     * Stays null until createBody fills it through computeCellSlot; most launcher-dependent
     * methods read only its first element.
     */
    private ObjectBlockList launcherList;
    /**
     * Set once the charge reaches a threshold, and consumed and cleared by finishLaunchSequence on
     * the next positive tick.
     */
    private boolean launchPending;
    private int delayTicks = 500;
    /**
     * Both are zeroed in onLaunched. missCount counts entities with flag 33554432 passed to
     * accumulateElapsed, hitCount counts contacts with non-counter bodies, and onRemove reads
     * both.
     */
    private int missCount,  hitCount;
    /**
     * The chance that onRemove starts sound slot 17 when hits did occur, compared against
     * MathUtil.nextUnitFloat().
     */
    private float idleChance = 0.33f;
    /**
     * The contact speed that separates hit-sound variant 1 from variant 2 in applyHitEffect, set
     * to rad squared times 10.
     */
    private final float attackRange;
    /**
     * Entities launched since the last onRemove; onLaunched adds them, onRemove clears them, and
     * removeChildAt drops any child that gets detached.
     */
    private ObjectBlockList frontSlots = new ObjectBlockList(3, 3);
    /**
     * Passed as the output list to countAvailablePoints; resetState sets it back to null.
     */
    private ObjectBlockList pendingPoints;
    private int activeCount;
    /**
     * Refreshed by refreshQueuedCount; canAutoLaunch needs it to be zero, and onRemove needs it to
     * be positive for the idle sound.
     */
    private int pointCount;
    /**
     * primaryThreshold applies while ammo remains or a shot is possible; tertiaryThreshold applies
     * once neither is true. setThresholds replaces all three.
     */
    private int primaryThreshold = 500, secondaryThreshold = 4000, tertiaryThreshold = 7000;
    /**
     * The controller resolved from type 20006 in createBody and placed in slot 9. While it is
     * null, resetLaunchers returns without doing anything.
     */
    private Grabber launchController;
    /**
     * Zero until the first positive tick in mode 100, then 2000; the mode ends once getElapsed()
     * reaches it.
     */
    private int warmupTicks;
    /**
     * When set, it blocks canAutoLaunch and forces finishLaunchSequence to run the retry check.
     */
    private boolean launchLocked;
    private int reloadTicks = 750;
    
    /**
     * The rad argument sets both the group radius and attackRange; the speed comes from the scale
     * of tile 2001.
     */
    public TowerBase(WorldScene battle, ArenaBase stage, Quota quota,
    String name, LaunchStats stats,
    float rad) {
        super(battle,
            stage.getId(), stage, quota,
            name, stats, rad, 9.81f, 0.05f);
        // The fixed child slots 0 to 11 that createLayerNodes and createBody fill.
        initCapacity(12, false);
        if (battle.isTopDown()) {
            setAt(3, 16384);
        }
        assign(1 << 12, false);
        getOwnerScene().setPerPointer(true);
        getOwnerScene().getFilter().setThreshold(0.001f);
        // For rad 1.5 this gives 1.5 × 1.5 × 10 = 22.5.
        attackRange = rad * 1.0f * rad * 10.0f;
        setSpeed(battle.getTile(2001, -2).scale * 1.0f);
        setAt(4, 4);
        setAt(3, 12288);
    }

    public final ArenaBase getStage() {
        return (ArenaBase) getSpriteSet();
    }

    /**
     * Slot 0 is filled only at the end of createBody.
     */
    public final Shot getFrontSlotsSprite() {
        return (Shot) getChild(0);
    }

    /**
     * Returns null when the list has not been created yet or is empty. canAutoLaunch, hasAmmo,
     * spawnUnit, finishLaunchSequence and onIntValue call methods on the result directly, so they
     * need at least one launcher.
     */
    public final AmmoLauncher getFirstLauncher() {
        BlockList list = launcherList;
        if (list != null && list.size() != 0) {
            return (AmmoLauncher) launcherList.first();
        }
        return null;
    }

    protected final AmmoLauncher getCurrentLauncher() {
        return getFirstLauncher();
    }

    public final int getActiveCount() {
        return activeCount;
    }

    public final int getDelayTicks() {
        return delayTicks;
    }

    protected void resetCharge() {
        chargeAccum = 0;
    }

    public final Grabber getLaunchController() {
        return launchController;
    }

    /**
     * Returns slot 3 and creates nothing new; the slot stays null when the renderer's width item
     * set was null in createLayerNodes.
     */
    @Override
    public final SceneNode createActor() {
        return getChild(3);
    }

    @Override
    public final SceneNode getForegroundGroup() {
        return getChild(10);
    }

    @Override
    public final SceneNode getActorGroup() {
        return getChild(6);
    }

    protected final int getPointCount() {
        return pointCount;
    }

    public final IntPairSet getSlotGrid() {
        return slotGrid;
    }

    public final ObjectBlockList getLauncherList() {
        return launcherList;
    }

    public final SceneNode getEffectsFrontNode() {
        return getChild(8);
    }

    /**
     * Readiness depends only on getGroupCount() being positive; isLaunchReady is overridable, and
     * onIntValue checks it once ammo runs out.
     */
    public boolean isLaunchReady() {
        return getGroupCount() > 0;
    }

    public final int getReloadTicks() {
        return reloadTicks;
    }

    /**
     * Mode 100 is the warmup branch of onIntValue.
     */
    @Override
    protected int getStartState() {
        return 100;
    }

    /**
     * All four checks must pass. For example, with the launcher lock off, 2 ammo left, no queued
     * points, 3 launches and a required count of 3, this returns true; with 2 launches it returns
     * false.
     */
    public boolean canAutoLaunch() {
        return !isLaunchLocked()
            && getFirstLauncher().countAvailable() > 0
            && getPointCount() == 0
            && getLaunchCount() >= getRequiredLaunchCount();
    }

    protected int getRequiredLaunchCount() {
        return getStage().getValue(0);
    }

    protected int getLaunchCount() {
        return getFirstLauncher().getLaunchCount();
    }

    @Override
    protected void onSetup() {
        // Registers the group and batch on the scene, not on this tower.
        SceneLayerBase decoGroup = getBattle();
        decoGroup.createGroup(8, true);
        decoGroup.registerBatch(new IntPairSet(new int[] {-2, -2}));
    }

    /**
     * launcherList is cleared rather than set to null, so createBody must already have created it.
     * launchController and pendingPoints are dropped and rebuilt on the next setup.
     */
    @Override
    public void resetState() {
        super.resetState();
        actorList.clear();
        launcherList.clear();
        frontSlots.clear();
        resetCharge();
        launchController = null;
        pendingPoints = null;
        activeCount = 0;
        pointCount = 0;
        launchLocked = false;
    }

    /**
     * The stage maps the current launch count to a grade.
     */
    public final int computeReward() {
        return getStage().gradeForScore(getLaunchCount());
    }

    /**
     * Lays out every layer before play. It releases both decor groups, lays out each label row of
     * the item set as "Background", and releases each named item node not carrying flag 524288. It
     * then lays out each launcher's listener nodes as "Launcher<i>Back" and all detached nodes
     * together as "LaunchersFront", and finally lays out the physics and effect groups.
     */
    @Override
    protected void setCollisionFlag() {
        super.setCollisionFlag();
        releaseNode(getChild(4));
        releaseNode(getChild(7));
        ItemSet set = getRenderer().getWidth();
        String[][] req = set != null ? set.getLabels() : null;
        // i is not touched before the launcher loop below, which picks it up at 0.
        int i = 0;
        if (req != null) {
            SceneNode node = createActor();
            ObjectBlockList list = new ObjectBlockList(4, 8);
            for (int j = 0;
                j < req.length;
                j++) {
                SceneNodes.addByNames(node, 0, req[j], list);
                // Each label row is laid out on its own; clearing the list keeps rows from piling
                // up into one layout.
                LayoutUtils.layoutList(list, 0x7fffffff, null, 1, "Background");
                list.clear();
            }
        }
        int n = set != null ? set.size() : 0;
        SceneNode node = createActor();
        for (int j = 0;
            j < n;
            j++) {
            String name = set.getItem(j).getName();
            if (name != null) {
                SceneNode child = SceneNodes.findFirstByName(node, name);
                // Nodes carrying flag 524288 are left in place.
                if ((child != null)
                    && !child.containsAny(524288)) {
                    releaseNode(child);
                }
            }
        }
        ObjectBlockList list = getLauncherList();
        int count = list.size();
        ObjectBlockList tmp = new ObjectBlockList(2, 4);
        // Gathers every launcher's detached nodes so they are laid out as one "LaunchersFront"
        // group after the loop.
        ObjectBlockList tmp2 = new ObjectBlockList(count * 2, count * 2 * 2);
        for (;
            i < count;
            i++) {
            AmmoLauncher launcher = (AmmoLauncher) list.get(i);
            launcher.onListenersAttached(tmp);
            // For example, launcher 0 produces the name "Launcher0Back".
            LayoutUtils.layoutList(tmp, 0x7fffffff, null, 1, "Launcher" + i + "Back");
            tmp.clear();
            launcher.onListenersDetached(tmp2);
        }
        LayoutUtils.layoutList(tmp2, 0x7fffffff, null, 1, "LaunchersFront");
        SceneNode physics = getChild(6);
        // Only physics children matching the pairs in this set are laid out here; layoutAll then
        // handles the whole group.
        LayoutUtils.layoutChildren(physics,
            0x7fffffff,
            new IntPairSet(new int[] {20100, -2, 20101, -2}),
            1, null);
        LayoutUtils.layoutAll(physics);
        // The effect-node hook runs after the physics group has been laid out.
        configureEffectNode(physics);
        LayoutUtils.layoutChildren(getChild(5),
                0x7fffffff,
                null,
                1, "EffectsBack");
        LayoutUtils.layoutChildren(getEffectsFrontNode(),
                0x7fffffff,
                null,
                1, "EffectsFront");
    }

    /**
     * By default it sets flags 2 and 8 across the whole subtree; subclasses can override it to
     * change that.
     */
    protected void configureEffectNode(SceneNode clone) {
        SceneNodes.setFlagsRecursive(clone,
            2,
            8);
    }

    /**
     * Fills slots 3 and 10 only when the renderer has the matching width or height data. It puts a
     * plain group in slot 9, which createBody later overwrites with the launch controller.
     */
    protected void createLayerNodes() {
        WorldScene battle;
        Viewport host;
        int collisionFlags;
        battle = getBattle();
        host = getRenderer();
        // Flag 32768 is added to the physics group and both effect groups only when bit 1024 of
        // entry 3 is set.
        collisionFlags = containsAnyAt(3, 1024)
            ? 32768 : 0;
        if (host.getWidth() != null) {
            setChildAt(3, (SceneNode) battle.newObjectWithData(2002, this));
        }
        if (host.getHeight() != null) {
            setChildAt(10, (SceneNode) battle.newObjectWithData(2003, this));
        }
        setChildAt(9, battle.createGroup(8, true));
        {
            SceneNode node;
            node = battle.createGroup(16, true);
            node.setName("Physics");
            node.set(0x20000
                | collisionFlags
                | 0x10
                | 0x10000);
            node.setAt(2, 16384);
            setChildAt(6, node);
        }
        setChildAt(4, createDecorGroup("DecorBack"));
        setChildAt(7, createDecorGroup("DecorFront"));
        {
            SceneNode nnode;
            nnode = battle.createGroup(8, true);
            nnode.set(collisionFlags | 0x10);
            setChildAt(5, nnode);
            nnode = battle.createGroup(16, true);
            nnode.set(collisionFlags | 0x10);
            setChildAt(8, nnode);
        }
        {
            SceneNode node;
            node = battle.createGroup(16, true);
            // The "Tech" group holds the rail marker nodes that createBody searches; it is
            // disabled unless global flag 1 is set.
            if (!AbstractWidget.isFlagSet(1)) {
                node.setEnabled(false);
            }
            node.setName("Tech");
            node.set(229392);
            setChildAt(11, node);
        }
    }

    /**
     * getGameContext() is the same object that getBattle() casts.
     */
    private SceneNode createDecorGroup(String name) {
        SceneNode node;
        node = getGameContext().createGroup(32, true);
        node.setName(name);
        node.set(196608);
        return node;
    }

    /**
     * Registers progress entries in two passes. First, every launch type of every launcher is
     * merged, sorted and given a CounterEntity through addEntryFor. Then each pair in the stage
     * image that is still unregistered gets a CounterEntity or a CountedItem, depending on whether
     * its auxiliary point is a counter.
     */
    protected void syncSlotNodes() {
        WorldScene battle;
        battle = getBattle();
        IntPairSet set;
        set = getStage().createImage(battle.getAuxiliary(), getConfig());
        int count;
        count = set.getBlockCount();
        PairList points;
        points = battle.getAuxiliary();
        LevelProgress stats;
        stats = getProgress();
        ObjectBlockList list;
        list = getLauncherList();
        {
            IntPairSet allPoints, tmpSet;
            int n;
            n = list.size();
            allPoints = new IntPairSet(16, 16);
            for (int i = 0;
                i < n;
                i++) {
                tmpSet = ((AmmoLauncher) list.get(i)).getLaunchTypes();
                if (tmpSet != null) {
                    // A compacted copy, so the launcher's own set stays untouched.
                    IntPairSet compacted = (IntPairSet) tmpSet.copy();
                    compacted.compact();
                    allPoints.addAll(compacted);
                }
            }
            // A pair shared by two launchers still produces a single entry, because addEntryFor
            // skips pairs that are already registered.
            allPoints.sort();
            n = allPoints.getBlockCount();
            for (int i = 0;
                i < n;
                i++) {
                addEntryFor(allPoints.firstAt(i), allPoints.secondAt(i));
            }
        }
        for (int i = 0;
            i < count;
            i++) {
            int chip = set.firstAt(i);
            int number = set.secondAt(i);
            // Pairs registered in the first pass keep their CounterEntity; pairs without an
            // auxiliary point are skipped.
            if (stats.findEntry(chip, number) == null) {
                ScalableBody point = (ScalableBody) points.findByKeys(chip, number);
                if (point != null) {
                    stats.addEntry(point.isCounter()
                        ? new CounterEntity(point)
                        : new CountedItem(point));
                }
            }
        }
    }

    protected final boolean containsSlot(SceneNode slot) {
        return frontSlots.contains(slot);
    }

    /**
     * Front slots hold the PhysicsActors added in onLaunched; only those reporting isActive are
     * counted.
     */
    public final int countActiveSlots() {
        int n, count;
        n = frontSlots.size();
        count = 0;
        for (int i = 0;
            i < n;
            i++) {
            if (((PhysicsActor) frontSlots.get(i)).isActive()) {
                count++;
            }
        }
        return count;
    }

    public final ObjectBlockList getFrontSlots() {
        return frontSlots;
    }

    public void removeListener(ProjectileListener item) {
        if (actorList.contains(item)) {
            actorList.remove(item);
        }
    }

    public void addListener(ProjectileListener item) {
        if (!actorList.contains(item)) {
            actorList.add(item);
        }
    }

    /**
     * Adds a CounterEntity only when no entry exists yet for the pair, so repeated calls are
     * harmless.
     */
    protected void addEntryFor(int chip, int number) {
        LevelProgress stats;
        ScalableBody point;
        stats = getProgress();
        if (stats.findEntry(chip, number) == null) {
            point = (ScalableBody) getBattle().getAuxiliary().findByKeys(chip, number);
            stats.addEntry(new CounterEntity(point));
        }
    }

    /**
     * The launcher argument is not consulted; the answer comes from the shared pointCount.
     */
    protected boolean hasPointsQueued(AmmoLauncher launcher) {
        return getPointCount() > 0;
    }

    protected void refreshQueuedCount() {
        pointCount = countAvailablePoints(pendingPoints);
    }

    /**
     * Collects the actor-group children that match (20020, -2) into the list and returns how many
     * matched; createBody uses this to fill launcherList.
     */
    public int computeCellSlot(ObjectBlockList list) {
        SceneNode unit;
        unit = getActorGroup();
        return PairSupport.collectMatches(unit.getChildren(), unit.containsAny(16), 20020,
            -2, list);
    }

    /**
     * Counts the actor-group children that carry flag 33554432, the same flag accumulateElapsed
     * counts as a miss, across all children, and collects them into set.
     */
    protected int countAvailablePoints(ObjectBlockList set) {
        SceneNode unit;
        unit = getActorGroup();
        return FlagUtils.countMatchingList(unit.getChildren(), 33554432,
            1, 0, unit.getChildrenCount(), set);
    }

    protected void clearSlots() {
        frontSlots.clear();
    }

    protected void addSlot(SceneNode slot) {
        frontSlots.add(slot);
    }

    /**
     * Any one of these holds the charge at zero in onIntValue: live front slots, a positive second
     * elapsed timer, or an active node in either effect group.
     */
    protected boolean hasQueuedEffects() {
        return frontSlots.size() > 0
            || getElapsed2() > 0.0f
            || SceneNodes.countActiveNodes(getChild(5).getChildren(), true) > 0
            || SceneNodes.countActiveNodes(getChild(8).getChildren(), true) > 0;
    }

    protected boolean hasPendingActivity() {
        return canAutoLaunch();
    }

    protected boolean canFireNow() {
        return canAutoLaunch();
    }

    /**
     * Enters state 6 when an automatic launch is possible and state 5 otherwise; onIntValue then
     * maps 6 to M_IDLE and 5 to M_QUICK_ATTACK.
     */
    @Override
    public boolean isRetryAllowed() {
        return tryEnterState(canAutoLaunch() ? 6 : 5);
    }

    protected void setThresholds(int primary, int secondary, int tertiary) {
        primaryThreshold = primary;
        secondaryThreshold = secondary;
        tertiaryThreshold = tertiary;
    }

    public final boolean isLaunchLocked() {
        return launchLocked;
    }

    protected void setLaunchLocked(boolean locked) {
        launchLocked = locked;
    }

    /**
     * Works in place on a two-element array holding chip and number. It returns false when
     * slotGrid has no matching pair. For example, {3, -2} with a match becomes {3,
     * getDefaultCell(3)}, which is {3, 0} by default.
     */
    public final boolean tryClaimCell(int intArray[]) {
        int chip = intArray[0];
        int number = intArray[1];
        if (slotGrid.indexOfPairWild(chip, number, true) == -1) {
            return false;
        }
        // -2 marks a cell that is not chosen yet
        if (number == -2) {
            intArray[1] = getDefaultCell(chip);
        }
        return true;
    }

    public void setSlotCell(int number, int cell) {
        slotGrid.add(number, cell);
    }

    protected int getDefaultCell(int chip) {
        return 0;
    }

    private void removeSlotAt(int index) {
        frontSlots.removeAt(index);
    }

    protected final void removeNodeSlot(SceneNode node) {
        removeSlotAt(frontSlots.indexOf(node));
    }

    /**
     * The child is looked up before super removes it, so frontSlots drops its reference while the
     * node can still be found.
     */
    @Override
    public void removeChildAt(SceneNode node, int index, boolean destroy) {
        int i;
        i = frontSlots.indexOfFrom(node.getChild(index), 0);
        if (i != -1) {
            removeSlotAt(i);
        }
        super.removeChildAt(node, index, destroy);
    }

    /**
     * Scores first. Then, if ammo is gone, the launcher is locked or more activity is possible, it
     * runs the retry check, which sets the last state that onIntValue reads right afterwards.
     */
    protected void finishLaunchSequence() {
        computeScore();
        if (getFirstLauncher().countAvailable() == 0
            || isLaunchLocked()
            || hasPendingActivity()) {
            isRetryAllowed();
        }
        launchPending = false;
    }

    @Override
    protected void accumulateElapsed(PhysicsActor entity, float amount) {
        super.accumulateElapsed(entity, amount);
        if (entity.containsAny(33554432)) {
            missCount++;
        }
    }

    /**
     * Reselecting the launch type after adding ammo keeps the launcher's choice current with the
     * new unit.
     */
    public PhysicsActor spawnUnit(int i, int mass) {
        AmmoLauncher launcher;
        PhysicsActor unit;
        launcher = getFirstLauncher();
        unit = launcher.addAmmo(i, mass);
        launcher.reselectLaunchType();
        return unit;
    }

    public void despawnUnit(PhysicsActor entity) {
        CounterEntity wrapper;
        wrapper = (CounterEntity) getProgress().findEntry(entity.first(), entity.second());
        if (wrapper != null) {
            wrapper.markRemoved();
        }
    }

    /**
     * For size 2 and force 1, value is 1.5 × 2 × 1 = 3 and offset is 12. The blast then has radii
     * 3 and 18 and strength mass × 200. Sound slot 9 plays for force up to 1, and slot 10 above
     * that.
     */
    public void launchUnit(PhysicsActor entity, boolean emit, float force) {
        VecF3D normal;
        float value, offset;
        value = scaleForce(1.5f, force);
        offset = toImpulse(value);
        // A null offset centres the smoke and the blast on the entity itself.
        normal = null;
        sweepQuery(entity, normal, offset, 20009, null);
        if (emit) {
            applyBlastAt(getChild(6).getChildren(), entity,
                normal, value, value * 6.0f, getMass() * 200.0f * force, 0.0f, 2.5f);
        }
        SpriteManager eman;
        eman = getPathing();
        eman.startSlot(force <= 1.0f ? 9 : 10, 3);
    }

    protected float scaleForce(float value, float force) {
        return value * getSize() * force;
    }

    protected float toImpulse(float value) {
        return value * 4.0f;
    }

    /**
     * The blast radius comes from the body's extent: extent 4 at force 1 gives 2, with an outer
     * radius of 2 plus half the base size. For size 2 the sweep offset is 0.99 × 2 × 1 × 4 = 7.92,
     * and sound slot 11 always plays.
     */
    public void launchHeavy(PhysicsActor entity,
    boolean emit, float force) {
        WorldScene battle;
        VecF3D normal;
        float radius, offset;
        battle = getBattle();
        radius = entity.getBody().getExtent() * 0.5f * force;
        offset = toImpulse(scaleForce(0.99f, force));
        normal = null;
        B6Guard:
        {
            sweepQuery(entity, normal, offset, 20009, null);
        }
        if (emit) {
            applyBlastAt(getChild(6).getChildren(), entity, normal,
                radius, radius + battle.getBaseSize() * 0.5f,
                getMass() * force,
                -1.0f,
                2.5f);
        }
        getPathing().startSlot(11, 3);
    }

    /**
     * Ends a launch: it clears the front slots, tells the listeners, and scores. With no misses
     * and queued points, sound 17 plays either when there were no hits or at the idleChance odds.
     * The mode then goes to 2.
     */
    @Override
    public void onRemove(AmmoLauncher launcher) {
        clearSlots();
        launcher.notifyReady(actorList);
        computeScore();
        if (missCount == 0
            && getPointCount() > 0
            && (hitCount == 0
                || MathUtil.nextUnitFloat()
                < idleChance)) {
            getPathing().startSlot(17, 3);
        }
        setMode(2);
    }

    /**
     * Tracks the entity, marks its progress entry as launched, fires the event, and zeroes both
     * counters for the new launch. Entering M_HIT also resets the charge through onModeChanged.
     */
    @Override
    public void onLaunched(AmmoLauncher launcher,
    PhysicsActor entity, VecF3D normal, float strength) {
        addSlot(entity);
        ((CounterEntity) getProgress().findEntry(entity.first(), entity.second())).markLaunched();
        launcher.fireLaunchEvent(entity, normal, strength, actorList);
        hitCount = 0;
        missCount = 0;
        setMode(M_HIT);
    }

    /**
     * Accepts null. Children are regrouped by their computed sizes before being released.
     */
    private void releaseNode(SceneNode node) {
        IntBlockList list;
        if (node != null) {
            if ((list = SceneNodes.computeGroupSizes(node)) != null) {
                SceneNodes.regroupChildren(node, list);
            }
            LayoutUtils.releaseChildren(node);
        }
    }

    // particle creation
    public BaseRingEntity createProjectile(int particleCode,
    int layerCode,
    int size,
    boolean mirror) {
        // Mirroring sets bit 64 of entry 3; bits 2180 of entry 2 are cleared before 2048 is set.
        // When size is positive, the emitter is initialized again after allocation so the new
        // capacity is set up.
        BaseRingEntity pemitter;
        pemitter = (BaseRingEntity) getBattle().resolveSprite(particleCode, layerCode);
        if (mirror) {
            pemitter.setAt(3, 64);
        }
        pemitter.clearAt(2, 2180);
        pemitter.setAt(2, 2048);
        pemitter.initialize();
        if (size > 0) {
            pemitter.allocate(size);
            pemitter.initialize();
        }
        return pemitter;
    }

    /**
     * Creates the emitter with size 0, so nothing is allocated, then resizes it for the unit and
     * initializes it again.
     */
    public BaseRingEntity createScaledProjectile(int emitType,
    int layerCode, int unitIndex, int count,
    boolean mirror) {
        BaseRingEntity effect;
        effect = createProjectile(emitType, layerCode,
            0, mirror);
        // The capacity is the emitter's particle count times count.
        effect.resizeFor(unitIndex, count);
        effect.initialize();
        return effect;
    }

    /**
     * Bodies with flag 65536 in entry 0 skip every launch, sweep and hit effect, but they are
     * still counted in their progress entry and, if they are not counters, in hitCount.
     */
    @Override
    protected void onContact(PhysicsActor entity) {
        ScalableBody body;
        CountedItem wrapper;
        Sprite s2;
        super.onContact(entity);
        body = (ScalableBody) entity.getSpriteInfo();
        if (!body.containsAnyAt(0, 65536)) {
            s2 = entity.getConfig();
            // Sprite layer 1 always takes the normal launch. Otherwise flag 0x2000 launches, 0x4000
            // picks the heavy variant and 0x8000 emits particles.
            if (s2.layer == 1) {
                launchUnit(entity, true, 1.0f);
            } else if (body.containsAnyAt(0, 0x2000)) {
                boolean emit = body.containsAnyAt(0, 0x8000);
                if (body.containsAnyAt(0, 0x4000)) {
                    launchHeavy(entity, emit, 1.0f);
                } else {
                    launchUnit(entity, emit, 1.0f);
                }
            } else if ((s2.layer == 2)
                || body.containsAnyAt(0, 0x1000)) {
                sweepQuery(entity, null, entity.getBody().getExtent(),
                    20008, null);
                getPathing().startSlot(4, 3);
            }
            // The hit effect runs whichever branch above was taken, or when none was.
            applyHitEffect(entity);
        }
        wrapper = getProgress().findEntry(entity.first(), entity.second());
        if (wrapper != null) {
            wrapper.increment();
        }
        if (getActiveCount() > 0) {
            refreshQueuedCount();
        }
        // Counter bodies are left out of hitCount, so they do not block the idle sound in
        // onRemove.
        if (!body.isCounter()) {
            hitCount++;
        }
        if (containsAnyAt(3, 0x200)) {
            computeScore();
        }
    }

    /**
     * Acts only when the scene has a shape for the sprite's name, and returns whether it did. The
     * effect is placed from the entity's bounds, its transform axes, its scale on axis 2 and the
     * camera zoom.
     */
    public boolean applyHitEffect(PhysicsActor entity) {
        WorldScene battle;
        Launcher effect;
        Sprite s;
        String name;
        float direc1, direc2, altitude, radius1, energy;
        int time;
        BoundingBox bounds;
        boolean rangeXY;
        s = entity.getConfig();
        name = s.getName();
        battle = getBattle();
        rangeXY = battle.hasShape(name);
        if (rangeXY) {
            bounds = entity.getBoundsNode();
            Transform matrix;
            matrix = entity.getLocalTransform();
            direc1 = matrix.getAxis(0);
            direc2 = matrix.getAxis(1);
            altitude = matrix.getAxis(2);
            radius1 = matrix.getScaleAxis(2);
            effect = (Launcher) createSweepResult(2012,
                battle.indexOfTile(name), true);
            Camera camera = getPhysicsShape();
            effect.fireProjectile(bounds, battle.calculateSpawnCount(bounds),
                direc1, direc2,
                altitude, radius1,
                camera.getZoom());
            energy = entity.getBody().getSpeed();
            // Energy below attackRange selects variant 1, otherwise 2. A result of -1 plays
            // no hit sound.
            time = getOwnerEntity().getSoundIndexFor(s.name, energy < attackRange ? 1 : 2);
            if (time != -1) {
                entity.getWorld2().moveToPoint(2, time, 2, false, null);
            }
        }
        return rangeXY;
    }

    @Override
    protected void onHit(PhysicsActor entity, int value) {
        super.onHit(entity, value);
        Transform matrix;
        matrix = entity.getLocalTransform();
        // The number appears at the entity's x and y.
        spawnEffect(value, matrix.getAxis(0), matrix.getAxis(1));
    }

    /**
     * The digit count picks the font and is capped at 4. For example, value 7 uses font 1, and
     * value 12345 has 5 digits, capped to font 4.
     */
    public NumberDisplay spawnEffect(int value, float x, float y) {
        WorldScene surface;
        NumberDisplay effect;
        TextLayout font;
        int number;
        surface = getBattle();
        effect = (NumberDisplay) createSweepResult(20007, 0, true);
        number = MathUtil.digitCount(value, 10);
        number = Math.min(number, 4);
        font = surface.getEntry(number + 1 - 1);
        VecF3D temp;
        // The temporary vector must be popped after use; every getTemp needs its matching popTemp.
        temp = VecF3D.getTemp();
        temp.set(x, y, 0.0f);
        effect.drawNumber(temp, font, 1.0f, value);
        VecF3D.popTemp();
        return effect;
    }

    @Override
    public void onEnter(AmmoLauncher launcher, PhysicsActor entity, boolean broad) {
        launcher.notifyItemChanged(entity, actorList, broad);
    }

    @Override
    public void onStay(AmmoLauncher launcher, PhysicsActor entity, boolean broad) {
        launcher.notifyItemDetached(entity, actorList, broad);
    }

    @Override
    public void onExit(AmmoLauncher launcher, PhysicsActor entity) {
        // The progress entry is ensured before listeners hear of the entity.
        addEntryFor(entity.first(), entity.second());
        launcher.notifyItemAdded(entity, actorList);
    }

    /**
     * x and y are the node position plus its bounds centre; z is the distance at which the bounds
     * radius fits the camera's field of view.
     */
    private void fillPosition(SceneNode node, RailConstraint cam, VecF3D out) {
        Transform matrix;
        BoundingBox rect;
        matrix = node.getLocalTransform();
        rect = node.getBoundsNode();
        out.x = matrix.getAxis(0) + rect.getCenterX();
        out.y = matrix.getAxis(1) + rect.getCenterY();
        out.z = PerspectiveCamera.computeDistance(rect.getRadius(), cam.getFovAngle());
    }

    /**
     * The steps must run in this order. The layer nodes must exist before the stage applies its
     * layers into them, launcherList must exist before the rail fallback and syncSlotNodes read
     * it, and the Shot takes slot 0 last.
     */
    @Override
    protected BoundingBox createBody(LevelData data) {
        WorldScene battle;
        RenderContext rc;
        BoundingBox mbox;
        RailConstraint cam;
        SceneNode node;
        Shot shot;
        BoundingBox2 bb2;
        int flags;
        VecF3D v0, v1;
        battle = getBattle();
        rc = battle.getTrackStage();
        {
            PageLayer effect;
            createLayerNodes();
            mbox = getStage().applyLayers(this, data, getConfig());
            if ((effect = (PageLayer) getChild(3)) != null) {
                effect.refreshPages();
            }
            if ((effect = (PageLayer) getChild(10)) != null) {
                effect.refreshPages();
            }
        }
        {
            // Slot 9, a plain group until now, is replaced by the launch controller.
            computeCellSlot(launcherList = new ObjectBlockList(1, 1));
            setChildAt(9, launchController = (Grabber) battle.resolveFirst(20006));
            cam = (RailConstraint) getPhysicsShape();
            node = getChild(11);
            int index1;
            // index1 is the marker whose second key is 1 and index2 the one whose key is 0; each
            // is -1 when missing.
            index1 = PairSupport.indexOfMatch(node.getChildren(), node.containsAny(16),
                        2005, 1);
            int index2;
            index2 = PairSupport.indexOfMatch(node.getChildren(), node.containsAny(16),
                        2005, 0);
            bb2 = getPhysicsColor();
            v0 = new VecF3D();
            v1 = new VecF3D();
            // the rail runs between the two marker nodes, with fallbacks where one is missing
            if (index1 != -1) {
                fillPosition(node.getChild(index1), cam, v0);
            } else if (index2 == -1) {
                v0.x = getFirstLauncher().getLocalTransform().getAxis(0);
                v0.y = cam.getOffsetY();
                v0.z = cam.getDepth();
            } else {
                fillPosition(node.getChild(index2), cam, v0);
            }
            if (index2 != -1) {
                fillPosition(node.getChild(index2), cam, v1);
            } else if (index1 == -1) {
                // With no markers at all, the rail runs from the first launcher's x to 65% across
                // the area, at the ground line's height and the camera's depth.
                v1.x = bb2.lerpX(0.65f);
                v1.y = cam.getOffsetY();
                v1.z = cam.getDepth();
            } else {
                fillPosition(node.getChild(index1), cam, v1);
            }
            cam.setEndpoints(v0, v1);
        }
        {
            PerspectiveCamera camera;
            camera = rc.createPerspectiveCamera();
            setSceneCamera(camera);
            shot = (Shot) battle.newObject(106);
            // The Shot's minimum y is 75% of the rail length; a 20-unit rail gives 15.
            shot.setMinY(cam.getLength() * 0.75f);
            addComponent(shot);
            addListener(shot);
            // Starts in M_HIT when a last state exists. Otherwise it starts in M_IDLE when no
            // level is ongoing and in M_ATTACK when one is.
            flags = hasLastState()
                ? M_HIT
                : !isLevelOngoing() ? M_IDLE : M_ATTACK;
            shot.setCamera(camera);
            shot.setMode(flags);
            setChildAt(0, shot);
        }
        syncSlotNodes();
        return mbox;
    }

    /**
     * Releases the controller's hold and reloads each launcher that is ready. onStateEntered
     * passes true to deactivate them as well; onLevelResumed passes false.
     */
    public void resetLaunchers(boolean disarm) {
        ObjectBlockList list;
        AmmoLauncher item;
        int n;
        // A world whose level was never loaded (the menus' preview) has no launchers yet.
        if (launchController == null) {
            return;
        }
        launchController.releaseHold(true);
        list = getLauncherList();
        n = list.size();
        for (int i = 0;
            i < n;
            i++) {
            item = (AmmoLauncher) list.get(i);
            item.reloadIfReady();
            if (disarm) {
                item.setActive(false);
            }
        }
    }

    public boolean hasAmmo() {
        return getFirstLauncher().countAvailable() > 0;
    }

    /**
     * Looks up the first existing node with the given type and variant in the front (8) or back
     * (5) effect group and creates nothing; the result can be null, which onModeChanged checks
     * for.
     */
    @Override
    public BaseRingEntity createSweepResult(int type, int variant, boolean front) {
        return (BaseRingEntity) SceneNodes.queryFirstAt(getChild(front ? 8 : 5), type, variant);
    }

    @Override
    public void collectEntries(int type, ObjectBlockList names) {
        super.collectEntries(type, names);
        ItemSet set = getRenderer().getWidth();
        if (set != null) {
            set.collectHits(0, 4, names);
        }
        // These names match the setName calls in createLayerNodes and createDecorGroup.
        names.add("DecorBack");
        names.add("Physics");
        names.add("DecorFront");
        names.add("Tech");
    }

    @Override
    protected void onLevelResumed() {
        super.onLevelResumed();
        resetLaunchers(false);
    }

    @Override
    protected void onStateEntered(int id) {
        super.onStateEntered(id);
        resetLaunchers(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public final WorldScene getBattle() {
        return (WorldScene) getGameContext();
    }

    @Override
    protected Camera createPhysicsShape() {
        return getStage().getGroundShape();
    }

    /**
     * Per-tick driver. Suspension stops everything after the superclass update. Otherwise it hits
     * actors inside the area, advances the charge, runs the mode machine, finishes a pending
     * launch, and starts the idle path when the walker is free.
     */
    @Override
    public void onIntValue(int delta) {
        super.onIntValue(delta);
        if (isSuspended()) {
            return;
        }
        if (getMode() != 0) {
            // The area is copied from a pool, and the pool is cleared once the query is done.
            BoundingBox2 area = BoundingBox2.obtainCopy(getPhysicsColor());
            queryAndHit(getActorGroup(), area, 3);
            BoundingBox2.clearPool();
        }
        int state, n;
        AmmoLauncher target;
        state = 0;
        target = getCurrentLauncher();
        // Charge builds only with no last state, no activation and no queued effects. For example,
        // with ammo left and 16-tick deltas, state becomes 1 on the 32nd tick (512 ≥ 500). Out of
        // ammo with no possible shot, it waits for 7000, or fires at once if the launch is not
        // ready.
        if (!hasLastState() && !isActivated()) {
            if (hasQueuedEffects()) {
                resetCharge();
            } else if (target.getLaunchTypes() != null) {
                n = target.countAvailable();
                chargeAccum += delta;
                if (n <= 0 && !canFireNow()) {
                    if (!isLaunchReady()
                        || chargeAccum >= tertiaryThreshold) {
                        state = 1;
                    }
                } else if (chargeAccum >= primaryThreshold) {
                    state = 1;
                }
                if (state != 0) {
                    launchPending = true;
                }
            }
        }
        switch (getMode()) {
            case 100:
                if (delta > 0) {
                    // The first positive tick starts path 19 and fixes warmupTicks at 2000; mode 2
                    // begins once 2000 has elapsed.
                    if (warmupTicks == 0) {
                        getPathWalker().moveToEntityRef(19, 2, false, scratchInts);
                        if (warmupTicks < 2000) {
                            warmupTicks = 2000;
                        }
                    } else if (getElapsed() >= warmupTicks) {
                        setMode(2);
                    }
                }
                break;
            case M_HIT:
                // A due charge during M_HIT ends the launch through onRemove, which moves the mode
                // to 2.
                if (state != 0) {
                    onRemove(target);
                }
                break;
            case M_IDLE:
                // Waits in 103 only if path 20 started and bit 4096 of entry 3 is set; otherwise
                // it goes straight to M_ATTACK.
                if (getPathWalker().moveToEntityRef(20, 3, false,
                null)
                    && containsAnyAt(3,
                    4096)) {
                    setMode(103);
                } else {
                    setMode(M_ATTACK);
                }
                break;
            case 103:
                if (!getPathWalker().isPathBusy()) {
                    setMode(M_ATTACK);
                }
                break;
            case M_QUICK_ATTACK:
                // Path 21 with bit 8192 leads to the waiting mode 106; otherwise the machine jumps
                // to M_END.
                if (getPathWalker().moveToEntityRef(21, 3, false,
                null) && containsAnyAt(3,
                        8192)) {
                    setMode(106);
                } else {
                    setMode(M_END);
                }
                break;
            case 106:
                if (!getPathWalker().isPathBusy()) {
                    setMode(M_END);
                }
                break;
            case M_END:
                // ensureFailed is called again on each tick spent in M_END.
                ensureFailed();
                break;
            default:
                break;
        }
        // This runs after the switch, so the last state set during finishLaunchSequence picks the
        // next mode within the same tick.
        if (launchPending && delta > 0) {
            finishLaunchSequence();
            switch (getLastState()) {
                case 6:
                    setMode(M_IDLE);
                    break;
                case 5:
                    setMode(M_QUICK_ATTACK);
                    break;
                default:
                    break;
            }
        }
        if (delta > 0) {
            PathWalker stats;
            stats = getPathWalker();
            // When the walker is free and its target is not path 20, path 22 starts with the true
            // flag.
            if (!stats.isPathBusy()) {
                if (stats.getPathTarget() != 20) {
                    stats.moveToEntityRef(22, 2, true,
                    null);
                }
            }
        }
    }

    /**
     * Entering M_ATTACK disables the first front flash sprite, if there is one. Entering M_HIT
     * restarts the charge for the new launch.
     */
    @Override
    protected void onModeChanged(int previous, int current) {
        super.onModeChanged(previous, current);
        SceneNode effect;
        switch (current) {
            case M_ATTACK:
                if ((effect = (FlashSprite) createSweepResult(
                    20014, 0, true)) != null) {
                    effect.setEnabled(false);
                }
                break;
            case M_HIT:
                resetCharge();
                break;
        }
    }
}
