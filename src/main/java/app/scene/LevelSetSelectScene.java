/*
 * A menu that shows one card per level set from the level set manager and reacts when a level set
 * is chosen. The scene registers as a purchase transaction listener at construction and
 * unregisters in onDestroy. Per-set views are built in onEnter2 and read by selectLevelSet, so a
 * selection depends on onEnter2 having run first. With exactly one level set, onBeforeOpen queues
 * a screen command instead of reading the newly unlocked sets.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.GameScene;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.LevelGroup;
import ads.request.LevelSetManager;
import ads.request.SampleStats;
import ads.trajectory.GameScreenBase;
import ads.trajectory.GameState;
import ads.trajectory.StoreProducts;
import app.format.LiteralPart;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.scene4.CardHolder;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import app.store.TransactionEvent;
import app.store.TransactionListener;
import text.layout.TextLayout;

public class LevelSetSelectScene extends MenuScene implements TransactionListener {
    /**
     * The shared flag pairs are copied into each instance's slot buffer, so per-instance changes
     * do not touch this static set.
     */
    private static final IntPairSet LAYOUT_FLAGS;
    private PurchaseScene[] levelSetItems;
    private int[] unlockedLevelSets;
    private final int ITEM_COLUMNS;
    private final int SCENE_ID;
    private final int INITIAL_INDEX;

    static {
        LAYOUT_FLAGS = new IntPairSet(new int[] { 0x1FC, 0x10, 0x1FC, 0x10 | 0x4 | 0x2 | 0x1 });
    }

    public LevelSetSelectScene(MenuScreen sceneContext, int sceneId, int groupId, ItemRef itemRef) {
        super(sceneContext, sceneId, groupId, itemRef);
        this.ITEM_COLUMNS = 2;
        this.SCENE_ID = 543;
        this.INITIAL_INDEX = 0;
        this.setSlotBuffer(0, new IntPairSet(LAYOUT_FLAGS));
        this.setSceneName("SceneLevelSetSelect");
        // Bit 262144 of word 3 marks the single-set case that onBeforeOpen checks.
        if(this.getLevelSetList().getLevelSetCount() == 1) {
            this.assignAt(3, 262144, true);
        }

        // The purchase manager may be null. The listener is registered only when it exists, and
        // onDestroy mirrors that check.
        PurchaseManager purchaseMgr = this.getSceneSession().getInputSystem();
        if (purchaseMgr != null) {
            purchaseMgr.registerListener(this);
        }
    }

    @Override
    public void onTransactionEvent(TransactionEvent event) {
        // Only event index 3 for a product in state 2 with a non-null IAC provider counts. If this
        // scene is the current layer, the root handler navigates; otherwise a modal scene
        // dismisses itself.
        if((event.index == 3) && (event.product.getState() == 2) && ((event.product.getIacProvider() != null))) {
            AppScreen controller = this.getRootHandler();
            if(controller.getCurrentLayer() == this) {
                controller.navigate();
            } else if(this.isModal()) {
                this.dismiss();
            }
        }
    }

    @Override
    public void layoutChildren(ResourceBank bank) {
        ((GameScreenBase) this.getSceneSettings()).initGameMode();
        super.layoutChildren(bank);
    }

    protected void addSelectionLayer(SlotHolder mainContainer) {
        this.createDefaultOverlay(mainContainer).getGroup().setCursor(4);
    }

    protected SceneNode createSelectionGroup(ChildContainer[] outContainers, int itemCount) {
        UiScene sceneCtx = this.getSceneContext();
        return sceneCtx.createPaddedGroup(outContainers, itemCount);
    }

    protected SceneNode createLevelSetItem(int index, LevelGroup levelSet, SampleStats stats, TextLayout style) {
        ItemData cardElement = new CardHolder(levelSet, stats);
        cardElement.anchor = new LiteralPart(levelSet.getText());
        cardElement.textStyle = style;
        return this.createEffectInternal(16, cardElement);
    }

    protected SceneNode[] createItemGroups() {
        UiScene sceneContext = this.getSceneContext();
        TextLayout style = sceneContext.getEntry(9);
        LevelSetManager levelSetMgr = this.getLevelSetList();
        int levelSetCount = levelSetMgr.getLevelSetCount();
        // The stats are gathered once over the full range of level sets and shared by every card.
        SampleStats stats = new SampleStats(null);
        SceneNode[] levelSetList = new SceneNode[levelSetCount];
        levelSetMgr.applyToRange(stats, 0, levelSetMgr.getLevelSetCount());
        for(int i = 0; i < levelSetCount; ++i) {
            LevelGroup levelSet = levelSetMgr.getLevelSet(i);
            SceneNode levelSetItem = this.createLevelSetItem(i, levelSet, stats, style);
            // Each card is tagged with its index i.
            levelSetItem.setNameHash(i);
            // A set whose first level is locked gets scene request 543. For other cards that are
            // not LevelSetNode, a store product keyed levelset_key_open with index i is looked up.
            // If found, it is attached through request 530; otherwise a ListItemWidget card is
            // made visible.
            if(levelSet.isFirstLocked()) {
                GameScene.sendSceneRequest(levelSetItem.getGroup(), 2, 543, 0);
            }
            else if(!(levelSetItem instanceof LevelSetNode)) {
                AppEngine sceneSession = this.getSceneSession();
                StoreProduct product = null;
                PurchaseManager purchaseMgr = sceneSession.getInputSystem();
                if (purchaseMgr != null) {
                    String levelSetName = StoreProducts.indexedKey("levelset_key_open", i);
                    product = purchaseMgr.getProducts().getProduct(levelSetName);
                }

                if (product != null) {
                    GameScene.sendSceneRequestWith(levelSetItem.getGroup(), 2, 530, 0, ItemRef.wrap(product));
                }
                else if (levelSetItem instanceof ListItemWidget) {
                    ((ListItemWidget) levelSetItem).setHidden(false);
                }
            }

            levelSetList[i] = levelSetItem;
        }
        return levelSetList;
    }

    protected PurchaseScene[] createItemViews() {
        LevelSetManager levelSetMgr = this.getLevelSetList();
        int levelSetCount = levelSetMgr.getLevelSetCount();
        // One view per level set, index-aligned with the cards, holding whatever findOpenLevelSet
        // returns for that set.
        PurchaseScene[] levelSetScenes = new PurchaseScene[levelSetCount];

        for(int i = 0; i < levelSetScenes.length; ++i) {
            PurchaseScene itemView = LevelSetNode.findOpenLevelSet(this, levelSetMgr.getLevelSet(i));
            levelSetScenes[i] = itemView;
        }

        return levelSetScenes;
    }

    protected final LevelSetManager getLevelSetList() {
        return (LevelSetManager) (((GameScreenBase)this.getSceneSettings()).getLevel());
    }

    protected final int[] getUnlockedLevelSets() {
        return this.unlockedLevelSets;
    }

    protected String getTitleKey() {
        // The same string id is used for the title frame element in createExtraNode.
        return this.getSceneContext().getStringTable().getString(1936026743);
    }

    protected void onLevelSetOpened(LevelSetManager levelSetMgr) {
    }

    protected void selectLevelSet(LevelSetManager levelSetMgr, int index) {
        // Choosing the set that is already current does nothing.
        if(index == levelSetMgr.getCurrentSetIndex()) {
            return;
        }

        boolean firstLocked = levelSetMgr.getLevelSet(index).isFirstLocked();
        // When the set's first level is not locked, its prebuilt view is activated and the
        // manager's current set is left unchanged. Otherwise the manager switches to the index and
        // the onLevelSetOpened hook runs; the hook is empty here.
        if(!firstLocked) {
            AppScreen controller = this.getRootHandler();
            PurchaseScene levelSetView = this.levelSetItems[index];
            controller.activate(levelSetView);
            return;
        }

        levelSetMgr.setLevelSet(index);
        this.onLevelSetOpened(levelSetMgr);
    }

    @Override
    public void onEnter2() {
        super.onEnter2();
        PurchaseScene[] levelSetItems = this.createItemViews();
        this.levelSetItems = levelSetItems;
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene sceneContext = this.getSceneContext();
        SlotHolder mainContainer = this.getPrimaryLayer();
        String title = this.getTitleKey();
        // The title string only decides whether the frame is created; the frame itself is built
        // from the string id.
        if(title != null) {
            this.applyTitlePaint(sceneContext.createFrameElement(1936026743));
        }

        SceneNode[] mainElements = this.createItemGroups();
        int elementCount = mainElements.length;
        // createSelectionGroup fills containers[0], which must be installed as the menu container
        // before any addMenuItem call.
        ChildContainer[] containers = new ChildContainer[1];
        SceneNode mainContainer_node = this.createSelectionGroup(containers, mainElements.length);
        this.setMenuContainer(containers[0]);
        for(int i = 0; i < elementCount; ++i) {
            SceneNode group = mainElements[i];
            this.addMenuItem(group);
        }

        // The selection group becomes the alt item, and the overlay with cursor 4 is added on top
        // of it.
        mainContainer.setAltItem(mainContainer_node);
        this.addSelectionLayer(mainContainer);
        return mainContainer;
    }

    @Override
    public void onBeforeOpen() {
        super.onBeforeOpen();
        // In the single-set case, screen 543 is opened through a queued command and the
        // unlocked-set property is left untouched.
        if(this.containsAnyAt(3, 262144)) {
            AppScreen controller = this.getRootHandler();
            ItemRef param = new ItemRef();
            controller.queueCommand(new ScreenCommand(2, new ScreenParams(543, 0, param)));
        }
        else {
            AppEngine session = this.getSceneContext().getContext();
            PropertyBag analyticsValues = session.getController().getCurrentPage().getPropertyBag();
            // newly unlocked level sets are read once and then cleared
            this.unlockedLevelSets = analyticsValues.getIntArray("LevelSetsUnlockedNew", ',');
            // The property is removed only when parsing produced an array; otherwise
            // unlockedLevelSets stays null.
            if (this.unlockedLevelSets != null) {
                analyticsValues.remove("LevelSetsUnlockedNew");
            }
        }
    }

    @Override
    protected boolean shouldDismiss(SceneNode selectedNode) {
        boolean shouldDismiss = super.shouldDismiss(selectedNode);
        if(!shouldDismiss) {
            // Ids in the range [0, count) select a level set and consume the selection by
            // returning true. Id -1 and out-of-range ids fall through to the base result.
            int menuIndex = selectedNode.getId();
            if(menuIndex != -1) {
                GameState gameState = (GameState) this.getSceneSettings().getCurrentPage();
                LevelSetManager levelSetMgr = (LevelSetManager) (gameState.getCurrentLevel());
                int levelSetCount = levelSetMgr.getLevelSetCount();
                if(menuIndex >= 0 && menuIndex < levelSetCount) {
                    this.selectLevelSet(levelSetMgr, menuIndex);
                    return true;
                }
            }
        }
        return shouldDismiss;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration made in the constructor.
        PurchaseManager purchaseMgr = this.getSceneSession().getInputSystem();
        if (purchaseMgr != null) {
            purchaseMgr.removeListener(this);
        }
    }
}
