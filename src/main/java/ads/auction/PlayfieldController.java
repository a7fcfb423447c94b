/*
 * Keeps a row of counter tiles in step with a tower's first launcher and drives the tally and
 * auto-fire behaviour. bindLevel attaches the controller to a tower and drag anchor; setLevelState
 * then rebuilds the tile list in child slot 0 from the launcher's counted launch types and creates
 * the cursor and marker sprites once. Launcher callbacks adjust tile counts: onExit adds one, and
 * onLaunched decrements one and detaches a tile that reaches zero. In mode 100, onStateChanged
 * steps through one ammo unit per 750 elapsed units, with effects and score, before switching to
 * mode 101. Otherwise it blinks the indicator in slot 1 and fires the next tile at most once per
 * 500 time units.
 */
package ads.auction;

import com.nornetor.jmes.math.vec.VecF3D;
import app.effects.BaseRingEntity;
import app.effects.NumberDisplay;
import app.effects.PhysicsActor;
import app.geom3d.BoundingBox;
import app.layout.ChannelAccess;
import app.layout.ColorUtil;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;
import app.math.MathUtil;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import ui.layout.ListLayout;
import ads.collections.IntPairSet;
import ads.collections.IntTripleSet;
import ads.collections.MutablePair;
import ads.collections.PairSupport;
import ads.loader.ItemData;
import ads.loader.ListItemWidget;
import ads.sort.Disposables;
import ads.util.ObjectBlockList;
import game.launcher.AmmoLauncher;
import game.launcher.LaunchStats;
import game.launcher.ProjectileListener;
import game.launcher.TowerBase;

public class PlayfieldController extends SceneNode implements ApplyListener, ProjectileListener
{
    private TowerBase tower;
    /**
     * Launcher whose launch types the tiles show; onLaunched ignores every other launcher.
     */
    private AmmoLauncher levelState;
    private DownloadPanel gameStats;
    private SceneNode dragAnchor;
    /**
     * Only read, never assigned after this, so createPlayfieldNode passes a zero axis spacing.
     */
    private float launchPower = 0f;
    private BaseRingEntity cursorTop;
    private BaseRingEntity cursorBottom;
    private NumberDisplay ammoMarker;
    /**
     * Tiles detached after running out; they are kept here until onDestroy destroys them.
     */
    private ObjectBlockList activeElements;
    /**
     * Passed to emitEffect as the entry selector, with burstSpeed as the velocity.
     */
    private int burstCount = 4;
    private float burstSpeed = 0.7f;
    /**
     * The second tile at bind time; onBoundsChanged positions the indicator only while this node
     * is still at index 1 of the tile list.
     */
    private SceneNode highlightTarget;
    /**
     * Next ammo unit the mode-100 tally will process; reset to 0 when the tower applies index 0.
     */
    private int shotStep;
    /**
     * Bit 8 picks the sign of the tile offset in onBoundsChanged and bit 0x10 picks the indicator
     * alignment; the default 9 has bit 8 set and 0x10 clear.
     */
    private int layoutFlags = 9;
    private boolean canFire = true;

    public PlayfieldController(AbstractLevelScene levelScene)
    {
        super(levelScene, 603, 0);
        // Two child slots: 0 holds the tile list and 1 the optional indicator.
        initCapacity(2, false);
        setAt(2, 132);
    }

    private void tintElement(SceneNode element, float color)
    {
        // The same value goes into all four channels, so 0 clears the element and 1 fills every
        // channel.
        int temp = ColorUtil.packFloatArgb(color, color, color, color);
        ChannelAccess image = (ChannelAccess)element;
        image.setChannel(0, temp);
    }

    protected void setSelection(CounterWidget selectedTile, boolean takeFocus)
    {
        int tileCount = getElementCount();
        for (int i = 0; i < tileCount; i++)
        {
            CounterWidget tile = getElement(i);
            tile.setActive(tile == selectedTile, takeFocus);
        }
    }

    protected void setCanFire(boolean canFire)
    {
        this.canFire = canFire;
    }

    public void bindLevel(TowerBase level, DownloadPanel stats, SceneNode dragAnchor, boolean hasIndicator)
    {
        // Unhooks from the previous tower first, so callbacks from the old tower stop before the
        // new one is bound.
        SceneNode oldActiveComponent = tower;
        if (oldActiveComponent != null)
        {
            oldActiveComponent.removeComponent(this);
            tower.removeListener(this);
        }

        this.tower = level;

        if (level != null)
        {
            level.addComponent(this);
            ObjectBlockList players = tower.getLauncherList();

            if (players.size() > 0)
            {
                // Only the first launcher in the tower's list drives the tiles.
                setLevelState((AmmoLauncher)players.get(0));

                if (hasIndicator)
                {
                    // create the fullness indicator
                    SceneNode progressIndicator = (SceneNode)getGameContext().newObject(607);
                    tintElement(progressIndicator, 0f);
                    setChildAt(1, progressIndicator);
                    // Depends on setLevelState having filled the tile list just before.
                    highlightTarget = getElement(1);
                }

                if (cursorTop != null)
                    dragAnchor.addChild2(cursorTop);
                if (cursorBottom != null)
                    dragAnchor.addChild2(cursorBottom);
                if (ammoMarker != null)
                    dragAnchor.addChild2(ammoMarker);
            }

        }
        else
        {
            if (cursorTop != null)
            {
                // Here this.dragAnchor still holds the previous anchor, so the sprites are removed
                // from the node they were added to before being destroyed.
                if (this.dragAnchor != null)
                    this.dragAnchor.removeChild2(cursorTop);
                cursorTop.destroy();
            }
            if (cursorBottom != null)
            {
                if (this.dragAnchor != null)
                    this.dragAnchor.removeChild2(cursorBottom);
                cursorBottom.destroy();
            }
            if (ammoMarker != null)
            {
                if (this.dragAnchor != null)
                    this.dragAnchor.removeChild2(ammoMarker);
                ammoMarker.destroy();
            }
            destroyChildren();
            cursorTop = cursorBottom = null;
            ammoMarker = null;
            highlightTarget = null;
        }
        // Stored last, after both branches have used the old and the new anchor.
        this.gameStats = stats;
        this.dragAnchor = dragAnchor;
    }

    public void setLevelState(AmmoLauncher levelState)
    {
        this.levelState = levelState;

        CounterWidget activeTile = null;
        if (levelState == null)
        {
            // Clearing expects tower to be set already, as bindLevel ensures.
            this.tower.removeListener(this);

            if (childAt(0) != null)
            {
                removeChildAt(0).destroy();
                activeElements = null;
            }
        }
        else
        {
            this.tower.addListener(this);
            AbstractLevelScene levelScene = (AbstractLevelScene)getGameContext();
            SceneNode tileContainer = createPlayfieldNode();
            setChildAt(0, tileContainer);
            activeElements = new ObjectBlockList(16, 8);

            IntPairSet ammoTypes = levelState.buildLaunchTypeList();
            if (ammoTypes != null)
            {
                // Turns the type pairs into id/state/count triples, one tile per distinct pair.
                IntTripleSet countedTypes = PairSupport.toCountedSet(ammoTypes);
                int count = countedTypes.getBlockCount();
                // When the tower has tracked items, every tile is created but its group is
                // disabled.
                boolean visible = (!tower.hasTrackedItems());

                MutablePair cursorType = levelState.getReserveItem();
                for (int i = 0; i < count; i++)
                {
                    int id = countedTypes.firstAt(i);
                    int state = countedTypes.secondAt(i);
                    int countN = countedTypes.thirdAt(i);
                    CounterWidget tile = getOrCreateElement(id, state, countN);
                    // The launcher's reserve item decides which tile starts selected, with focus.
                    if ((cursorType != null) && (cursorType.first() == id) && (cursorType.second() == state))
                        activeTile = tile;
                    if (!visible)
                        tile.getGroup().setEnabled(false);
                }
                if (activeTile != null)
                    setSelection(activeTile, true);
            }

            // The cursors and the marker are made once: bindLevel attaches them to the anchor.
            if (cursorTop == null)
            {
                cursorTop = levelScene.createSprite(20012, 0);
                cursorTop.resizeFor(2, 3);
                cursorBottom = levelScene.createSprite(20008, 0);
                cursorBottom.allocate(2);
                ammoMarker = (NumberDisplay)levelScene.createSprite(20007, 0);
                ammoMarker.allocate(30);
                ammoMarker.setScaleRange(ammoMarker.getStartScale()*0f, ammoMarker.getEndScale()*0f);
                ammoMarker.setThreshold(750);
            }
        }
    }

    @Override
    public void onEnter(AmmoLauncher launcher, PhysicsActor actor, boolean dragging)
    {
        // Selects the tile for the actor's pair without taking focus; an actor without a tile
        // clears the selection.
        setSelection(findElement(actor.first(), actor.second()), false);
    }

    @Override
    public boolean canApply(ApplyTarget source, int index, int actionId)
    {
        return true;
    }

    @Override
    public void apply(ApplyTarget source, int index, int actionId)
    {
        // Tower actions rebuild or clear the tiles, and both can happen in one call when index and
        // actionId are both 0.
        TowerBase launcher = tower;
        if (source == launcher)
        {
            if (index == 0)
            {
                setLevelState(launcher.getFirstLauncher());

                shotStep = 0;
            }

            if (actionId == 0)
                setLevelState(null);
        }
        else
        if (actionId == 2)
        {
            // Any other source is treated as a tile, which reaches here because createElement
            // registers this controller as its component; action 2 resets the launchers and then
            // fires that tile.
            launcher.resetLaunchers(false);

            fireElement((CounterWidget)source);
        }

    }

    @Override
    public void onExit(AmmoLauncher launcher, PhysicsActor actor)
    {
        // Returns one unit to the actor's tile, recreating the tile if it had been detached.
        getOrCreateElement(actor.first(), actor.second(), 1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unhooked after the superclass cleanup; detached tiles are destroyed separately because
        // they are no longer children.
        TowerBase tower = this.tower;
        if (tower != null)
        {
            tower.removeListener(this);
            tower.removeComponent(this);
        }

        if (activeElements != null)
        {
            Disposables.destroyListItems(activeElements);
            activeElements = null;
        }
    }

    @Override
    protected void onStateChanged(int state)
    {
        super.onStateChanged(state);

        if (getMode() == 100)
        {
            int fullness = getElapsed();
            int totalCount = levelState.countAvailable();
            // One ammo unit per 750 elapsed units: 1600 gives unit 2.
            int targetTile = fullness/750;

            // Once every unit is processed, or this unit was already handled, the controller waits
            // until no anchor child is active and then switches to mode 101.
            if ((targetTile >= totalCount) || (shotStep > targetTile))
            {
                if (SceneNodes.countActiveNodes(dragAnchor.getChildren(), false) == 0)
                    setMode(101);
            }
            else
            {
                int offset = 0;
                int i = 0;
                // Walks the tiles, summing their counts until the sum passes the unit; with counts
                // 2 and 3 and unit 2 the sums are 2 and 5, so the second tile gets the cursor
                // move, effect and score.
                do
                {
                    CounterWidget tile = getElement(i);
                    offset += tile.getCount2();
                    if (offset > targetTile)
                    {
                        PhysicsActor src = (PhysicsActor)tile.getTargetChild();
                        int rarity = src.getScore();

                        VecF3D localObjects = VecF3D.getTemp();
                        localObjects.setZero();

                        tile.computeRelativePosition(dragAnchor, localObjects);
                        AbstractLevelScene scene1 = (AbstractLevelScene)getGameContext();
                        scene1.moveSprite(cursorTop, localObjects, tower.getSize() * 10f, 2);
                        scene1.emitEffect(ammoMarker, localObjects, burstCount, burstSpeed, rarity);

                        VecF3D.popTemp();

                        gameStats.setValue(gameStats.getValue() + rarity);

                        tower.getPathWalker().moveToEntity(18);
                    }
                    i++;
                }
                while (offset <= targetTile);

                // Marks the unit done so later calls in the same 750-unit window take the waiting
                // branch.
                shotStep = targetTile + 1;
            }
        }
        else
        if (tower.isLevelOngoing())
        {

            SceneNode highlightTarget = childAt(1);
            if ((highlightTarget != null) && (highlightTarget.containsAny(1024)))
            {
                // Blinks every 333 elapsed units: 400 gives 1, which is odd, so the tint is 1; 700
                // gives 2, so the tint is 0.
                float value = (tower.getElapsed()/333) % 2 == 0 ? 0f : 1f;
                tintElement(highlightTarget, value);
            }

            // fire automatically?
            int ammoThreshold = tower.getFirstLauncher().getCapacity();
            // Auto-fire needs a capacity that is not Integer.MIN_VALUE and exceeds the tower's
            // delay ticks.
            if ((ammoThreshold != Integer.MIN_VALUE) && (ammoThreshold > tower.getDelayTicks()))
            {
                // Long.MIN_VALUE means nothing has fired yet; otherwise at least 500 time units
                // must pass since the last fire.
                if ((lastFireTime == Long.MIN_VALUE) || ((tower.getElapsedTime() - lastFireTime) >= 500L))
                {
                    int target = nextElementIndex();
                    if (target != -1)
                        fireElement(getElement(target));
                }
            }
        }
    }

    @Override
    public void onStay(AmmoLauncher launcher, PhysicsActor actor, boolean dragging) {}

    @Override
    public void onLaunched(AmmoLauncher launcher, PhysicsActor actor, VecF3D force, float mass)
    {
        if (launcher == levelState)
        {
            CounterWidget tile = findElement(actor.first(), actor.second());
            // A tile whose count drops to zero is moved out of the list by launchElement.
            if (tile.decrement() == 0)
                launchElement(tile);
        }
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox children, BoundingBox dst)
    {
        // Children are ignored, so this node reports empty bounds to its parent.
        dst.setZero();

        return dst;
    }

    public CounterWidget getOrCreateElement(int appearId, int state, int count)
    {
        // Creating the tile stands for one unit, so a new tile gets count minus one increments;
        // for count 3 that is 2, while an existing tile gets all 3.
        CounterWidget element = findElement(appearId, state);
        if (element == null)
        {
            element = createElement(appearId, state);
            childAt(0).addChild2(element);
            count--;
        }

        // increment for every count
        for (int i = 0; i < count; i++)
            element.increment();
        return element;
    }

    protected CounterWidget createElement(int appearId, int state)
    {
        // The tile wraps a sprite from the tower's battle, rendered at scale 1, in list item 134;
        // registering this controller as its component routes the tile's apply calls to apply.
        SceneNode nextSprite = tower.getBattle().resolveSprite(appearId, state);
        AbstractLevelScene scene = (AbstractLevelScene)getGameContext();
        scene.renderElement(nextSprite, 1f);

        CounterWidget tile = (CounterWidget)scene.createListItem(134, ItemData.fromValue(nextSprite));
        tile.getGroup().setDefaultFlags(7167);

        tile.addComponent(this);
        return tile;
    }

    protected SceneNode createPlayfieldNode()
    {
        AbstractLevelScene scene = (AbstractLevelScene)getGameContext();
        ListLayout node = (ListLayout)scene.newObject(23);
        // Room for 16 tiles; the axis spacing scales launchPower by the scene's average scale.
        node.initCapacity(16, true);
        node.setCount(16);
        node.setListAxis(0, launchPower*((AbstractLevelScene)getGameContext()).getAverageScale(), -1);
        node.setSpeed(204.8f);

        return node;
    }

    protected CounterWidget findElement(int headId, int bodyId)
    {
        // Matches on the tile's target pair and returns the first tile found, or null; the tile
        // list in slot 0 must exist.
        SceneNode tileContainer = childAt(0);
        int tileCount = tileContainer.getChildrenCount();
        for (int i = 0; i < tileCount; i++)
        {
            CounterWidget tile = (CounterWidget)tileContainer.childAt(i);

            MutablePair value = tile.getTargetChild();
            if (value.first() == headId && value.second() == bodyId)
                return tile;
        }
        return null;
    }

    @Override
    public void onRemove(AmmoLauncher level) {}


    protected int findSelectedIndex()
    {
        int count = getElementCount();
        for (int i = 0; i < count; i++)
        {
            CounterWidget tile = getElement(i);
            // Returns the first active tile, or -1 when none is active.
            if (tile.isActive4())
                return i;
        }
        return -1;
    }

    public float getFirstValue()
    {
        // Returns 0 for an empty list, otherwise the first tile's offset.
        return getElementCount() == 0 ? 0f : getElement(0).getOffset();
    }

    private long lastFireTime = Long.MIN_VALUE;
    protected boolean fireElement(CounterWidget tile)
    {
        MutablePair src = tile.getTargetChild();
        PhysicsActor cursorType = levelState.getReserveItem();

        // Returns false without changing anything when the launcher has no reserve item or already
        // holds this tile's type.
        if ((cursorType == null) || (PairSupport.sameSpan(src, cursorType)))
            return false;

        // Loading a type releases the launch controller, moves the path walker to 3 and counts one
        // more ammo load.
        levelState.selectLaunchType(src.first(), src.second());
        tower.getLaunchController().releaseAll();
        tower.getPathWalker().moveToEntity(3);
        ((LaunchStats)tower.getProgress()).incrementAmmoLoads();

        SceneNode highlightTarget = childAt(1);
        if ((highlightTarget != null) && (highlightTarget.containsAny(1024)))
            highlightTarget.setEnabled(false);

        // Records the time that the 500-unit auto-fire check measures from.
        lastFireTime = tower.getElapsedTime();
        return true;
    }

    public void refreshState()
    {
        // Mode 101 when firing is disabled or the first launcher has nothing left; otherwise mode
        // 100.
        boolean isBlocked = (!canFire) || (tower.getFirstLauncher().countAvailable() <= 0);
        setMode(isBlocked ? 101 : 100);
    }

    protected void launchElement(ListItemWidget tile)
    {
        VecF3D localObjects = VecF3D.getTemp();
        localObjects.setZero();

        tile.computeRelativePosition(dragAnchor, localObjects);
        ((AbstractLevelScene)getGameContext()).moveSprite(cursorBottom, localObjects, tower.getSize() * 4f, 0);

        VecF3D.popTemp();

        // disconnect from listener tile
        tile.setSceneRecursive(null);

        // Removed from the list but kept in activeElements so onDestroy can destroy it later.
        childAt(0).removeChild2(tile);
        activeElements.add(tile);
    }

    protected CounterWidget getElement(int index)
    {
        return (CounterWidget)childAt(0).childAt(index);
    }

    protected int nextElementIndex()
    {
        int selectedIndex = findSelectedIndex();
        // With no selection it starts at tile 0, or returns -1 for an empty list; otherwise it
        // wraps the next index into the tile count through MathUtil.wrapInt.
        if (selectedIndex == -1)
            return getElementCount() == 0 ? -1 : 0;
        selectedIndex++;

        return MathUtil.wrapInt(selectedIndex, 0, getElementCount());
    }

    protected final float getPower()
    {
        return launchPower;
    }

    protected final int getElementCount()
    {
        SceneNode tiles = childAt(0);
        // Returns 0 before setLevelState builds the list or after it is cleared.
        return tiles == null ? 0 : tiles.getChildrenCount();
    }
    @Override
    protected void onModeChanged(int oldMode, int mode)
    {
        super.onModeChanged(oldMode, mode);
    }

    @Override
    protected void onBoundsChanged(BoundingBox bounds)
    {
        super.onBoundsChanged(bounds);

        // Bit 8 shifts tiles up, otherwise down.
        boolean top = (layoutFlags & 8) != 0;

        int tileCount = getElementCount();
        for (int i = 0; i < tileCount; i++)
        {
            CounterWidget tile = getElement(i);
            Transform tileTransform = tile.getTransformSynced();

            BoundingBox textBounds = tile.getBoundsNode();
            float valueWidth = textBounds.getSizeY();
            float fill = tileTransform.getScaleAxis(1);
            // Shifts each tile by half the height its Y scale adds: height 20 at scale 1.5 gives
            // (30 − 20)/2 = 5.
            float correction = ((fill*valueWidth) - valueWidth)/2f;
            tileTransform.setTranslationAxis(1, top ? correction : -correction);
        }

        SceneNode highlightTarget = childAt(1);
        if ((highlightTarget != null) && (highlightTarget.containsAny(1024)))
        {
            SceneNode target = this.highlightTarget;
            // The indicator follows only while the saved tile is second in the list; otherwise it
            // is disabled.
            if ((target != null) && (childAt(0) != null) && (childAt(0).indexOfChild(target) == 1))
            {
                BoundingBox targetBounds = target.getBoundsNode();
                VecF3D newPosition = VecF3D.getTemp();

                float fixHighlight;
                // With bit 0x10 the indicator's top is aligned to a point 10% along the tile's Y
                // bounds; without it, its bottom is aligned to the point at 90%.
                if ((layoutFlags & 0x10) != 0)
                {
                    newPosition.set(0f, targetBounds.lerpY(0.1f), 0f);
                    target.computeRelativePosition(this, newPosition);
                    fixHighlight = newPosition.y - highlightTarget.getBoundsNode().maxY;
                }
                else
                {
                    newPosition.set(0f, targetBounds.lerpY(0.9f), 0f);
                    target.computeRelativePosition(this, newPosition);
                    fixHighlight = newPosition.y - highlightTarget.getBoundsNode().minY;
                }
                newPosition.y = fixHighlight;

                highlightTarget.getTransformSynced().setTranslationVec(newPosition);
                VecF3D.popTemp();
            }
            else
                highlightTarget.setEnabled(false);
        }
    }

    public void setLayoutFlags(int flags)
    {
        // Takes effect at the next bounds change.
        layoutFlags = flags;
    }
}
