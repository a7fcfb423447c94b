/*
 * Builds the objects a level scene needs and prepares its ammo and layout plan. The constructor
 * binds render callbacks to entries, and createObject maps ids (and sometimes states) to specific
 * panels, scenes, editors and sprites, falling back to the superclass for anything it leaves
 * unset. prepare calls buildAmmoPlan when the frame set holds a 528/-2 pair and merges the
 * resulting pairs in before the superclass prepares them. When a scene host is first attached,
 * setSceneHost marks each level item that has a matching root element. The sprite and effect
 * helpers convert world vectors to UI coordinates in a temporary vector that is popped after use.
 */
package ads.auction;

import app.effects.BaseRingEntity;
import app.effects.NumberDisplay;
import app.layout.AbstractWidget;
import app.layout.ColorUtil;
import app.particle.editor.BodyPropertiesEditor;
import app.particle.editor.EntityFactory;
import app.particle.editor.ParticleSystemEditor;
import app.resource.ResourceBank;
import app.scene.BaseOverlayScene;
import app.scene.ContainerScene;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import app.store.StoreCatalog;
import app.store.StoreProduct;
import app.ui.ViewContext;
import ads.collections.IntPairSet;
import ads.collections.PairList;
import ads.config.AppEngine;
import ads.config.SaveDataValidator;
import ads.item.BorderShape;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.request.GameManager;
import ads.request.MapLoaderBase;
import ads.request.Quota;
import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;
import app.property.PropertyBag;
import app.sorting.ListSorter;
import game.launcher.ArenaBase;
import game.launcher.DimensionedEntity;
import game.launcher.Level;
import game.launcher.LaunchCountFilter;
import game.launcher.ResourceNames;
import game.launcher.ScalableBody;
import game.launcher.WorldScene;
import strutil.TextUtils;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Subclasses can hook onRootLoaded, accumulateElements and onInputEvent; the factory switch and
 * the plan building stay here.
 */
public abstract class AbstractLevelScene extends EntityFactory
{
    // id/state pairs registered in slot 0 on init
    private static final int[] tileLayout = {
        503, 2,
            503, 4,
            526, 0,
            508, 22,
            508, 25,
            508, 26
        };
    /**
     * Plan produced by the latest prepare call; it is reset to null at the start of each prepare
     * and stays null when no 528/-2 pair exists or the plan comes back empty.
     */
    private IntPairSet allItems;

    public AbstractLevelScene(AppEngine engine)
    {
        // The superclass receives the engine's device, a widget made from that device with id 105,
        // and fixed 2048 by 1536 dimensions.
        super(engine, engine.getRemoteConfig().getDevice(), (AbstractWidget)engine.getRemoteConfig().getDevice().newObject(105), 2048, 1536);

        // Render callback ids 12 to 30 are bound here, except 22; each one is tied to one of
        // entries 2 to 5.
        bindRenderCallback(12, getEntry(2));
        bindRenderCallback(13, getEntry(2));
        bindRenderCallback(14, getEntry(3));
        bindRenderCallback(15, getEntry(2));
        bindRenderCallback(16, getEntry(2));
        bindRenderCallback(17, getEntry(2));
        bindRenderCallback(18, getEntry(5));
        bindRenderCallback(19, getEntry(4));
        bindRenderCallback(20, getEntry(2));
        bindRenderCallback(21, getEntry(2));
        bindRenderCallback(23, getEntry(2));
        bindRenderCallback(24, getEntry(2));
        bindRenderCallback(25, getEntry(4));
        bindRenderCallback(26, getEntry(4));
        bindRenderCallback(27, getEntry(4));
        bindRenderCallback(28, getEntry(5));
        bindRenderCallback(29, getEntry(4));
        bindRenderCallback(30, getEntry(4));
    }

    /**
     * Calls the onRootLoaded hook first, then sets state 1 on each auxiliary item whose
     * root-element match is found under the quota; items without a match keep their current state.
     */
    private void applyElementStates(WorldScene WorldScene, Quota quota)
    {
        onRootLoaded(WorldScene);

        ObjectBlockList rootElements = getRootElements();
        // With no root elements, no item state is touched.
        if (rootElements != null)
        {
            PairList levelItems = WorldScene.getAuxiliary();
            int count = levelItems.size();
            for (int i = 0; i < count; i++)
            {
                ScalableBody levelItem = (ScalableBody)levelItems.get(i);
                if (BidItem.findMatch(rootElements, levelItem, quota) != null)
                    levelItem.setState(1);
            }
        }
    }

    /**
     * Empty hook that runs before element states are applied; subclasses override it to act on the
     * loaded world.
     */
    protected void onRootLoaded(WorldScene WorldScene) {}

    public BaseRingEntity createSprite(int spriteId, int state)
    {
        // Same as createScaledSprite with scale 1.
        return createScaledSprite(spriteId, state, 1f);
    }

    public BaseRingEntity createScaledSprite(int spriteId, int state, float scale)
    {
        // Asks the world model for the subtype, then renders it at the given scale before
        // returning it.
        BaseRingEntity sprite = (BaseRingEntity)((WorldScene) getGameModel()).newObjectOfSubtype(spriteId, state);

        renderElement(sprite, scale);

        return sprite;
    }

    public String formatCellKey(int row, int column)
    {
        // Converts zero-based indices to a one-based key, so row 0, column 2 gives "1-3".
        return Integer.toString(row + 1) + "-" + Integer.toString(column + 1);
    }

    public BorderShape createBackdrop()
    {
        BorderShape backdrop = getRect();
        // Channel 0 takes 0xFF000000 with channel 0 replaced by 128, as returned by
        // ColorUtil.withChannel.
        backdrop.setChannel(0, ColorUtil.withChannel(0xFF000000, 0, 128));
        backdrop.setAt(2, 16);

        return backdrop;
    }

    void onReset()
    {
    }

    /**
     * Each case either sets result or leaves it null; a null result after the switch falls through
     * to the superclass with the same arguments.
     */
    @Override
    protected Object createObject(int id, int state, Object args)
    {
        Object result = null;
        switch(id)
        {
        case 503:
        {
            // For id 503 only states 1 and 6 are handled here; every other state reaches the
            // superclass fallback.
            if (state == 1)
                result = createSceneLayer(id, state);
            else
            if (state == 6)
                result = createBackdrop();
            break;
        }
        case 508:
        {
            SceneNode parentNode = (SceneNode)super.createObject(id, state, (ItemData)args);
            result = parentNode;
            // For id 508, states 136, 135 and 56 get group flag 65549 set on the node the
            // superclass built.
            if ((state == 136) || (state == 135) || (state == 56))
                parentNode.getGroup().set(65549);
            break;
        }
        case 514:
        {
            result = new GameSprite(this, id, state);
            break;
        }
        case 526:
        {
            ContainerScene panel = (ContainerScene)super.createObject(id, state, args);
            result = panel;
            panel.setAt(3, 8);
            break;
        }
        case 528:
        {
            result = new ItemListPanel(this, id, state, (ItemRef)args);
            break;
        }
        case 530:
        case 531:
        case 532:
        {
            BaseOverlayScene overlay = (BaseOverlayScene)super.createObject(id, state, args);
            result = overlay;
            overlay.setBackgroundImage(getEntry(23));
            // Ids 530 and 532 get both images; 531 gets only the background.
            if (id != 531)
                overlay.setOverlayImage(getEntry(24));
            break;
        }
        case 534:
        {
            result = new TextSceneRoot(this, id, state, (ItemRef)args, new String[] { StoreCatalog.joinKey("lifeline_extra_ammo", Integer.toString( 1)) });
            break;
        }
        case 539:
        {
            result = new TauntScene(this, id, state, (ItemRef)args, getEntry(4));
            break;
        }
        case 540:
        {
            result = new ScoreCounterScene(this, id, state, (ItemRef)args, true, false);
            break;
        }
        case 542:
        {
            result = new FacebookSignInScene(this, id, state, (ItemRef)args);
            break;
        }
        case 543:
        {
            // The achievement scene is sized from the width and height of the host level's current
            // set.
            DimensionedEntity size = (DimensionedEntity)((Level)getSceneHost()).getCurrentSet();
            result = new AchievementScene(this, id, state, (ItemRef)args, size.getWidth2(), size.getHeight());
            break;
        }
        case 553:
        {
            result = new IntroMusicScene(this, id, state, (ItemRef)args);
            break;
        }
        case 556:
        {
            result = new ScoreHudScene(this, id, state, (ItemRef)args);
            break;
        }
        case 575:
        {
            if (state == 1)
            {
                // State 1 keeps the superclass object; every other state of 575 gets a body
                // properties editor.
                result = super.createObject(id, state, args);
            }
            else
            {
                result = new BodyPropertiesEditor(this, id, state, (ViewContext)args);
            }
            break;
        }
        case 577:
            result = new LevelInfoPanel(this, id, state, (ViewContext)args);
            break;
        case 586:
        {
            result = new ParticleSystemEditor(this, id, state, (ViewContext)args, 8);
            break;
        }
        case 593:
            result = new DownloadPanel(this, id, state, 100, true, true, false);
            break;
        case 602:
        {
            StoreProduct product = (StoreProduct)args;
            SceneNode result2 = (SceneNode)super.createObject(id, state, args);

            // The pair-filter sprite is built only when the superclass produced nothing; the break
            // inside skips the plain result2 assignment.
            if (result2 == null)
            {
                SaveDataValidator validator = product.getValidator();
                if (validator instanceof IntPairFilter)
                {
                    IntPairFilter pair = (IntPairFilter)validator;
                    SceneNode sprite = getGameModel().resolveSprite(pair.getFirst(), pair.getSecond());
                    // Rendered at scale 3 before it is wrapped in a group node.
                    renderElement(sprite, 3f);
                    result = wrapInGroup(sprite);
                    break;
                }
            }
            // If result2 is null and the validator is not an IntPairFilter, result stays null and
            // the closing fallback calls the superclass for this id a second time.
            result = result2;
            break;
        }
        case 603:
        {
            result = new PlayfieldController(this);
            break;
        }
        case 605:
        {
            result = new LevelInfoPanel(this, id, state, (ViewContext)args);
            break;
        }
        case 606:
        case 607:
        {
            result = newBufferFor(pickLayerHit(id, state), getAverageScale());
            break;
        }

        }

        if (result == null)
            result = super.createObject(id, state, args);
        return result;
    }

    @Override
    protected void configureAttributes(PropertyBag attrs)
    {
        super.configureAttributes(attrs);

        // Applied after the superclass defaults, so these values override them; the yaw attribute
        // is set to 0.
        initFlagsWith(attrs, true, true);
        attrs.setFloat("mainWorldElementToUIYaw", 0f);
    }

    @Override
    public void prepare(ResourceBank bank, IntPairSet primaryFrames)
    {
        // Cleared first so a prepare call without the 528/-2 pair does not keep a plan from an
        // earlier call.
        allItems = null;

        if (primaryFrames != null)
        {
            int pairIndex = primaryFrames.indexOfPair(528, -2);
            if (pairIndex != -1)
            {
                // The second value stored with the found pair decides the mode: 1 means startUp,
                // anything else the non-startUp path of buildAmmoPlan.
                boolean startUp = primaryFrames.secondAt(pairIndex) == 1;
                IntPairSet levelResources = allItems = buildAmmoPlan(startUp);
                if (allItems != null)
                    primaryFrames.addAllIfAbsent(levelResources);
            }
        }

        // Runs after the merge so the superclass also prepares the plan's extra pairs.
        super.prepare(bank, primaryFrames);
    }

    @Override
    public String resolveName(int id, String name)
    {
        // The id is ignored; the name only gets a size suffix chosen from the memory rating.
        return ResourceNames.withSizeSuffix(name, getMemoryRating());
    }

    @Override
    public void setSceneHost(GameManager model)
    {
        GameManager oldModel = getSceneHost();
        super.setSceneHost(model);

        // States are applied only when a host first appears; replacing one host with another or
        // clearing the host does not reapply them.
        if ((oldModel == null) && (model != null))
            applyElementStates((WorldScene)getGameModel(), model.createRound(getContext()));
    }

    public void moveSprite(BaseRingEntity sprite, VecF3D value, float move, int targetSlot)
    {
        // The value is copied into a temporary vector so the caller's vector is not converted;
        // each getTemp here is matched by popTemp.
        VecF3D localValue = VecF3D.getTemp();
        localValue.set(value);
        toUiCoordinates(localValue);

        sprite.pickSpawnSlot(targetSlot, localValue, move);

        VecF3D.popTemp();
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        // Runs after the superclass initialization and adds the tileLayout pairs to slot 0.
        getLayer(0).addAllIfAbsent(new IntPairSet(tileLayout));
    }

    public void emitEffect(NumberDisplay tile, VecF3D value, int emitRate, float velocity, int rarity)
    {
        VecF3D localValue = VecF3D.getTemp();
        localValue.set(value);
        toUiCoordinates(localValue);

        // emitRate is passed to the model's getEntry, so it selects an entry rather than acting as
        // a rate value.
        tile.drawNumber(localValue, ((MapLoaderBase)getGameModel()).getEntry(emitRate), velocity, rarity);

        VecF3D.popTemp();
    }

    /**
     * Adds a layout element to the result list.
     */
    protected final void addLayoutElement(ObjectBlockList rootElements, PairList levelItems, Quota quota, int entityId, ObjectBlockList result)
    {
        // The level item is looked up under key 20037 with the entity id, and its match is added
        // only once to the result.
        BidItem layoutElement = BidItem.findMatch(rootElements, (ScalableBody)levelItems.findByKeys(20037, entityId), quota);
        if ((layoutElement != null) && (!result.contains(layoutElement)))
            result.add(layoutElement);
    }

    protected final BidItem findElementAt(int boardId, int itemId, Quota quota)
    {
        ObjectBlockList rootItems = getRootElements();
        PairList levelItems = getGameModel().getAuxiliary();
        ScalableBody groupTag = (ScalableBody)levelItems.findByKeys(boardId, itemId);
        // Returns null when the item under these keys has no matching root element.
        return BidItem.findMatch(rootItems, groupTag, quota);
    }

    protected final ObjectBlockList collectElements(ArenaBase arena, Quota quota, ObjectBlockList launchCounts, ObjectBlockList elementResult, ObjectBlockList layoutResult, int minAmmoCount, boolean onlySpecial)
    {
        // Returns elementResult unchanged as a reference, so a null elementResult gives a null
        // return.
        accumulateElements(arena, quota, launchCounts, elementResult, layoutResult, minAmmoCount, onlySpecial, getRootElements(), getGameModel().getAuxiliary());
        return elementResult;
    }

    protected void accumulateElements(ArenaBase arena, Quota quota, ObjectBlockList launchCounts, ObjectBlockList elementResult, ObjectBlockList layoutResult, int minAmmoCount, boolean onlySpecial, ObjectBlockList rootItems, PairList levelItems)
    {
        int elementCount = launchCounts.size();
        // Counting only happens when the caller passes 0: each group tag with a range adds one, so
        // three ranged tags give 3; a nonzero start value is used as given.
        boolean updateAmmoCount = (minAmmoCount == 0);
        for (int i = 0; i < elementCount; i++)
        {
            LaunchCountFilter launchCount = (LaunchCountFilter)launchCounts.get(i);
            // Item 0 of each launch count is taken as its group tag.
            ScalableBody groupTag = (ScalableBody)launchCount.getItem(0);
            BidItem element = BidItem.findMatch(rootItems, groupTag, quota);
            if ((element != null) && (elementResult != null) && (!elementResult.contains(element)))
                elementResult.add(element);

            if (updateAmmoCount && (groupTag.hasRange()))
                minAmmoCount++;
        }

        if (layoutResult != null)
        {
            // add elements for the tutorial
            String[] tutorialPropIds = arena.getTutorials();
            Level level = (Level)getSceneHost();
            PropertyBag levelProps = level.getSettings();

            // onlySpecial forces every layout element in; otherwise each one needs its id in the
            // arena's tutorial list plus its own condition. Entities are added in the order 4, 0,
            // 3, 2, 1, each at most once.
            if ((onlySpecial) || ((tutorialPropIds != null) && TextUtils.containsInArray(tutorialPropIds, "groupElements") && (!arena.isLocked())))
            {
                addLayoutElement(rootItems, levelItems, quota, 4, layoutResult);
            }
            // Entity 0 also needs more than one ammo type, using the count passed in or the one
            // counted above.
            if ((minAmmoCount > 1) && ((onlySpecial) || ((tutorialPropIds != null) && TextUtils.containsInArray(tutorialPropIds, "ammoMultiple") && (levelProps.getIntOr("NUM_AMMO_LOADS_MANUAL_LEVEL_COMPLETED", 0) == 0))))
            {
                addLayoutElement(rootItems, levelItems, quota, 0, layoutResult);
            }
            // This entry applies only while the first level has no grade yet.
            if ((onlySpecial) || ((tutorialPropIds != null) && TextUtils.containsInArray(tutorialPropIds, "controlsSlingshot") && (!level.getLevelAt(0,0).hasGrade())))
            {
                addLayoutElement(rootItems, levelItems, quota, 3, layoutResult);
            }
            // The scroll and zoom entries depend on level counters that default to 0 when missing.
            if ((onlySpecial) || ((tutorialPropIds != null) && TextUtils.containsInArray(tutorialPropIds, "controlsScroll") && (levelProps.getIntOr("NUM_LEVELS_CAMERA_SCROLLS_MANUAL", 0) == 0)))
            {
                addLayoutElement(rootItems, levelItems, quota, 2, layoutResult);
            }
            if ((onlySpecial) || ((tutorialPropIds != null) && TextUtils.containsInArray(tutorialPropIds, "controlsZoom") && (levelProps.getIntOr("NUM_LEVELS_CAMERA_ZOOMS_MANUAL", 0) == 0)))
            {
                addLayoutElement(rootItems,levelItems, quota, 1, layoutResult);
            }
        }

    }

    public IntPairSet buildAmmoPlan(boolean startUp)
    {
        Level level = (Level)getSceneHost();
        ArenaBase arena = (ArenaBase)level.getCurrentLevel();
        // The arena's "ammoNumTypes" value becomes minAmmoCount, so accumulateElements counts
        // ranged tags only when that property is 0.
        int ammoCount = arena.getProperties().getInt("ammoNumTypes");
        AppEngine engine = getContext();

        ObjectBlockList launchCounts = level.collectLevelItems(arena, 2);
        ObjectBlockList result = null;
        if (launchCounts != null)
        {
            int elementCount = launchCounts.size();
            ArrayFactory factory = BidItem.getArrayCreator();
            result = new ObjectBlockList(elementCount, elementCount, factory);
            ObjectBlockList layoutResult = new ObjectBlockList(4, 8, factory);

            Quota quota = level.createRound(engine);

            // The first pass uses onlySpecial, so every layout element is collected as well as the
            // launch elements.
            collectElements(arena, quota, launchCounts, result, layoutResult, ammoCount, true);

            // startUp keeps the first pass, with layout elements appended without duplicates.
            if (startUp)
            {
                result.addAllDistinct(layoutResult);
            }
            else
            {
                ObjectBlockList nonStartUpUnlocked = level.collectLevelItems(arena, 18);

                // The non-startUp path drops the first pass and rebuilds: elements come from the
                // type-18 items, layout elements from the type-2 items with their per-tutorial
                // conditions.
                result = new ObjectBlockList(elementCount, elementCount, factory);
                layoutResult = new ObjectBlockList(4, 8, factory);

                if (nonStartUpUnlocked != null)
                    collectElements(arena, quota, nonStartUpUnlocked, result, null, ammoCount, false);

                collectElements(arena, quota, launchCounts, null, layoutResult, ammoCount, false);
                result.addAllDistinct(layoutResult);
            }
        }

        // A tutorial picked from the tutorials list shows its own page in place of the level's.
        if (level.getSelection() != null)
        {
            // A selection replaces any earlier result with the matches for that single item, under
            // a fresh round.
            ObjectBlockList picked = new ObjectBlockList(new Object[] {level.getSelection()});
            result = collectElements(arena, level.createRound(engine), picked,
                    new ObjectBlockList(1, 1, BidItem.getArrayCreator()), null, ammoCount, false);
        }

        IntPairSet lookupTypes = null;
        // An empty or null result gives a null plan, which prepare treats as nothing to merge.
        if ((result != null) && (result.getBlockCount() != 0))
        {
            int elementCount = result.size();

            lookupTypes = new IntPairSet(elementCount, 0);

            // Sorted before merging, so the plan's pairs follow the sorted element order.
            if (elementCount > 1)
                ListSorter.sortList(1, result);

            for (int i = 0; i < elementCount; i++)
            {
                BidItem element = (BidItem)result.get(i);

                lookupTypes.addAll(element.getPairs());
            }

        }
        return lookupTypes;
    }

    protected final ObjectBlockList getRootElements()
    {
        // Root elements are the hits for 589/-2; the call may return null, which the callers
        // check.
        return collectHits(589, -2, null);
    }

    /**
     * Empty hook for purchase input; subclasses override it.
     */
    public void onInputEvent(PurchaseManager input)
    {
    }


}
