/*
 * Runs the in-game world screen, which owns a world view child and a HUD child and makes sure a
 * fresh level session exists whenever it lays out. Opening binds and resumes the level and records
 * the scene's auto-pause bit, depth mask and possibly the DEPTH_3D preference. finishExit pauses
 * or restarts the level, unbinds it and restores DEPTH_3D. An overlay editor switches between
 * showOverlay and teardownScene through updateOverlayState, and these two also toggle scrolling
 * and depth flags. Back handling queues a screen command chosen by the level's last state.
 */
package app.scene;

import app.scene4.BaseGameScene;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.config.UserPreferences;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.request.GameLevel;
import ads.request.GameManager;
import ads.request.LevelSetManager;
import ads.request.LifeBank;
import ads.trajectory.GameScreenBase;
import ads.trajectory.GameState;
import ads.collections.IntPairSet;
import ads.render.WordFlags;
import app.format.FormatPart;
import app.listeners.ItemListener;
import app.listeners.ApplyTarget;
import app.resource.ResourceBank;
import app.scene4.BaseGameUI;
import app.scene4.PlaceholderScene;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import app.ui.AbstractSceneEditor;

public class GameWorldScene extends BaseGameScene implements ItemListener {
    /**
     * The pairs are (508,11), (508,65), (591,0) and (592,0), installed as slot buffer 0 by the
     * constructor; 591 and 592 are the kinds the constructor passes when creating the world view
     * and HUD children.
     */
    private static final IntPairSet inputEventMap = new IntPairSet(new int[]{508, 11, 508, 65, 591, 0, 592, 0});
    /**
     * Both serials come from GameScene.nextSerial when the class loads, so the first is taken
     * before the second.
     */
    protected static final int FIRST_SERIAL = GameScene.nextSerial();
    protected static final int SECOND_SERIAL = GameScene.nextSerial();
    private AbstractSceneEditor overlay;
    /**
     * handleBackAction queues this command when the failed level's last state is 5, and
     * secondaryAction otherwise.
     */
    private ScreenCommand primaryAction = new ScreenCommand(1, new ScreenParams(539));
    private ScreenCommand secondaryAction = new ScreenCommand(1, new ScreenParams(540));
    private BaseGameUI worldView;
    /**
     * Bit 2097152 of word 3 as it stood at open; teardownScene writes it back after showOverlay
     * has forced the bit on.
     */
    private boolean savedAutoPause;
    /**
     * Word 3 masked with 0x1800000 at open, so at most bits 23 and 24 survive; updateDepthFlags
     * reapplies this mask to the scene and the back layer.
     */
    private int savedFlags;
    /**
     * -1 means no preference is held; otherwise it is the DEPTH_3D value saved at open, which
     * finishExit writes back before resetting this field to -1.
     */
    private int savedDepth3D = -1;

    /**
     * Taken once in the constructor from the current page's level, and it supplies every session
     * that getCurrentState returns.
     */
    private final GameManager difficultyManager;
    private PlaceholderScene hudView;

    /**
     * onPrepare calls this with the primary layer set and the overlay layer, so the world view is
     * attached to both before the social panel is created.
     */
    private void syncWorldCamera(SlotHolder layerSet, SlotHolder overlayLayer) {
        this.worldView.attachModel(layerSet, overlayLayer);
    }

    @Override
    public void onItemChanged(Object obj, int diffFlags) {
        // The decision reads only this scene's word 3, not the changed object or diffFlags: once
        // 67108864 is set, any change notification also sets 2097152 if it is still clear.
        if (containsAllAt(3, 67108864) && !containsAllAt(3, 2097152)) {
            setAt(3, 2097152);
        }
    }

    @Override
    public boolean canApply(ApplyTarget itemSource, int keyCode, int eventType) {
        // Sources other than the current level fall through to the base class; for the level
        // itself the answer is false while finishing, and true for every event type except 5
        // unless the check below blocks it.
        GameLevel gameLevel = getCurrentState();
        boolean z = true;
        if (itemSource == gameLevel) {
            if (isFinishing()) {
                return false;
            }
            if (eventType == 5) {
                BaseGameUI worldView = getWorldView();
                // Short-circuiting means handleKey(0) runs only when the view cannot restart, can
                // pause and counter 0 is positive, so the key is handled only in that case.
                if (worldView.canRestart() || (worldView.canPause() && gameLevel.getCounter(0) > 0 && worldView.handleKey(0))) {
                    z = false;
                }
            }
            return z;
        }
        return super.canApply(itemSource, keyCode, eventType);
    }

    /**
     * The pool is kept only when word 3 has 32768 set; otherwise it is released before the session
     * check.
     */
    @Override 
    public void layoutChildren(ResourceBank resourceBank) {
        if (!containsAllAt(3, 32768)) {
            getSceneContext().releasePool();
        }
        // An activated session is released and replaced, so the base layout always sees a session
        // that has not yet been activated, with this scene registered as its listener.
        GameLevel session = this.difficultyManager.getSession();
        if (session != null && session.isActivated()) {
            this.difficultyManager.releaseSession();
            session = null;
        }
        if (session == null) {
            this.difficultyManager.startSession(0);
            this.difficultyManager.getSession().addListener(this);
        }
        super.layoutChildren(resourceBank);
    }

    /**
     * A new session builds its world and enters its start state here, once the level's sheets
     * are loaded and before the scenes that show it are prepared.
     */
    @Override
    public void updateIfNeeded() {
        if (getCurrentState().getStageCount() == 0) {
            getCurrentState().startLevel();
        }
        super.updateIfNeeded();
    }

    /**
     * onPrepare calls this after the world view has been attached to the same layer set.
     */
    protected void setupSocialPanel(SlotHolder layerSet) {
        createOverlayWithId(layerSet, 11, 1885435251);
        getSceneSession().isFeatureSetReady();
    }

    /**
     * Reverses showOverlay step by step and needs a non-null overlay, which updateOverlayState
     * checks before calling.
     */
    protected void teardownScene() {
        setScrollingEnabled(false);
        getRootHandler().getParams().getExtra();
        this.overlay.updateState();
        getWorldView().setInteractive(false);
        assignAt(3, 2097152, this.savedAutoPause);
        updateDepthFlags(false);
    }

    /** An item frame, which does not scroll, so pointer events reach the world under it. */
    protected SlotHolder getRootNode() {
        return getSecondaryScene();
    }

    /**
     * Empty hook that onPrepare runs after the base prepare and before the world view is attached.
     */
    protected void onBeforeUpdate() {
    }

    @Override 
    public void finishExit() {
        // Letting an editing overlay update first means teardownScene can restore the auto-pause
        // bit and depth flags before the base exit runs.
        if (getCurrentState() != null && this.overlay != null && this.overlay.isEditing()) {
            updateOverlayState();
        }
        super.finishExit();
        GameLevel gameLevel = getCurrentState();
        if (gameLevel != null) {
            // Bit 32 leaves the level as it is; otherwise bit 64 restarts it through the settings
            // screen, and without 64 the level is paused unless bit 16 is set.
            if (!gameLevel.containsAnyAt(3, 32)) {
                if (gameLevel.containsAnyAt(3, 64)) {
                    ((GameScreenBase) getSceneSettings()).restartLevel();
                } else if (!gameLevel.containsAnyAt(3, 16)) {
                    gameLevel.pauseLevel();
                }
            }
            // Balances the addListener in onBeforeOpen, so exit stops this scene from receiving
            // item changes.
            gameLevel.removeListener(this);
        }
        if (this.savedDepth3D != -1) {
            getSceneSettings().getCurrentPage().getPreferences().setInt("DEPTH_3D", this.savedDepth3D);
            this.savedDepth3D = -1;
        }
    }

    /**
     * Does nothing while a command is already pending; it reacts only once the level carries bit
     * 128.
     */
    protected void handleBackAction() {
        AppScreen screen = getRootHandler();
        if (!screen.hasPendingCommand()) {
            GameLevel gameLevelCurrentState = getCurrentState();
            if (!gameLevelCurrentState.containsAnyAt(3, 128)) {
                gameLevelCurrentState.isRetryAllowed();
            }
            if (gameLevelCurrentState.containsAnyAt(3, 128)) {
                gameLevelCurrentState.ensureFailed();
                ScreenCommand screenCommand = this.secondaryAction;
                // When the last state is 5, the manager completes the level and a life is taken if
                // a LifeBank is attached; only then is primaryAction used.
                if (gameLevelCurrentState.getLastState() == 5) {
                    GameManager difficultyManager = getDifficultyManager();
                    difficultyManager.completeLevel();
                    LifeBank lifeBank = difficultyManager.getStatusListener();
                    if (lifeBank != null) {
                        lifeBank.loseLife();
                    }
                    screenCommand = this.primaryAction;
                }
                // The chosen command passes through resolveTargetState, which by default returns
                // it unchanged.
                screen.queueCommand(resolveTargetState(gameLevelCurrentState, screenCommand));
            }
        }
    }

    public final GameManager getDifficultyManager() {
        return this.difficultyManager;
    }

    /**
     * The current page must be a GameState, or the cast below fails; the manager is assigned
     * before the children are created.
     */
    public GameWorldScene(MenuScreen sceneContext, int nodeType, int flags, ItemRef itemRef) {
        super(sceneContext, nodeType, flags, itemRef);
        setAt(3, 7360);
        clearAt(3, 1064960);
        resetOpenerType();
        clearSecondaryIds();
        // Installs the event pairs whose 591 and 592 kinds match the two children created below.
        setSlotBuffer(0, inputEventMap);
        clearBackground();
        setSlotValue(2, -2);
        setSlotValue(3, -2);
        this.difficultyManager = ((GameState) getSceneSettings().getCurrentPage()).getCurrentLevel();
        this.worldView = (BaseGameUI) createChild(591, 0, new ItemRef());
        this.hudView = (PlaceholderScene) createChildExt(592, 0, new ItemRef(), true);
        setSceneName("SceneGameWorld");
    }

    protected final BaseGameUI getWorldView() {
        return this.worldView;
    }

    protected final PlaceholderScene getHudView() {
        return this.hudView;
    }

    /**
     * Returns null until layoutChildren has started a session.
     */
    protected final GameLevel getCurrentState() {
        return this.difficultyManager.getSession();
    }

    /**
     * Hook that lets subclasses swap the command handleBackAction queues.
     */
    protected ScreenCommand resolveTargetState(GameLevel gameLevel, ScreenCommand screenCommand) {
        return screenCommand;
    }

    /**
     * Mirror of teardownScene: the overlay enters on the primary layer's alt item with mode 2, and
     * bit 2097152 is forced on.
     */
    protected void showOverlay() {
        setScrollingEnabled(true);
        this.overlay.enter(getPrimaryLayerSet().getAltItem(), 2);
        getWorldView().setInteractive(true);
        setAt(3, 2097152);
        updateDepthFlags(true);
    }

    /**
     * Enabling handles the scene node first and the world view second, while disabling goes in the
     * opposite order; a null scene node is skipped either way.
     */
    protected void applyEnabledToPair(BaseGameUI baseGameUI, SceneNode sceneNode, boolean z) {
        app.gesture.SceneNode group;
        if (z) {
            if (sceneNode != null) {
                applyEnabledState(sceneNode.getGroup(), z);
            }
            group = baseGameUI.getGroup();
        } else {
            applyEnabledState(baseGameUI.getGroup(), z);
            if (sceneNode == null) {
                return;
            } else {
                group = sceneNode.getGroup();
            }
        }
        applyEnabledState(group, z);
    }


    @Override 
    public void onBankChanged(ResourceBank resourceBank) {
        super.onBankChanged(resourceBank);
    }

    /**
     * Enabling raises the parent's state from 0 to 1 and leaves other non-zero states alone;
     * disabling always sets the parent's state to 0.
     */
    protected void applyEnabledState(app.gesture.SceneNode group, boolean z) {
        app.gesture.SceneNode parentItem = group.getActiveParent();
        if (z) {
            if (parentItem.getState() == 0) {
                parentItem.setState(1);
            }
            group.set(33554432);
            group.activate();
            return;
        }
        group.deselect();
        group.clear(33554432);
        parentItem.setState(0);
    }

    protected void onModeChanged(boolean z) {
    }

    /**
     * Only the idle and opening states trigger an action; in any other overlay state the call does
     * nothing.
     */
    public void updateOverlayState() {
        AbstractSceneEditor abstractSceneEditor = this.overlay;
        if (abstractSceneEditor != null) {
            if (abstractSceneEditor.isIdle()) {
                showOverlay();
            } else if (this.overlay.isOpening()) {
                teardownScene();
            }
        }
    }


    /**
     * setEnabled is reached only when the feature set is not ready: a footer with bit 1024 gets
     * false when enabled is true, and a footer without it gets true when enabled is false.
     */
    protected void setScrollingEnabled(boolean enabled) {
        ListItemWidget itemWidget = getFooterActor();
        if (itemWidget != null) {
            boolean isFeatureSetReady = getSceneSession().isFeatureSetReady();

            boolean z = false;
            if (itemWidget.containsAny(1024)) {
                // With bit 1024 set and the feature set ready, the footer is activated and the
                // enabled argument is not consulted.
                if (isFeatureSetReady) {
                    itemWidget.activate();
                    return;
                } else if (!enabled) {
                    return;
                } else {
                    z = false;
                }
            } else if (isFeatureSetReady || enabled) {
                return;
            } else {
                z = true;
            }
            itemWidget.setEnabled(z);
        }
    }

    /**
     * The method does nothing unless the feature set is ready. With savedFlags 0x800000, z2 is
     * true for either z, so that bit is set on both the scene and the back layer; with savedFlags
     * 0 the assignment has no effect.
     */
    protected void updateDepthFlags(boolean z) {
        boolean z2 = false;
        AppEngine engine = getSceneSession();
        if (engine.isFeatureSetReady()) {
            if (z || this.savedFlags != 0) {
                z2 = true;
            }
            assignAt(3, this.savedFlags, z2);
            WordFlags words = getRootHandler().getBackLayer();
            words.assignAt(3, this.savedFlags, z2);
            boolean worldEnabled = false;
            // When z is true the input option is always false; when z is false it follows bit
            // 33554432 of the back layer's word 3.
            if (!z) {
                worldEnabled = words.containsAnyAt(3, 33554432);
            }
            engine.getInputManager().setOption(worldEnabled);
        }
    }

    /**
     * Sets the group's default flags to its priority ORed with 0x1bf0.
     */
    @Override 
    protected ListItemWidget createSpriteLayer(int id, FormatPart formatPart) {
        ListItemWidget spriteLayer = super.createSpriteLayer(id, formatPart);
        app.gesture.SceneNode group = spriteLayer.getGroup();
        group.setDefaultFlags(group.getPriority() | 0x1bf0);
        return spriteLayer;
    }

    /**
     * Uses the non-scrolling frame from getRootNode, giving it sprite 3 as alt item, the menu
     * entries under the settings key and bit 4194304.
     */
    @Override
    protected SceneNode createExtraNode() {
        SceneLayerBase sceneLayer = getSceneContext();
        SlotHolder slotHolder = getRootNode();
        slotHolder.setAltItem(sceneLayer.createSprite(3));
        appendMenuEntries(slotHolder, "SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
        slotHolder.set(4194304);
        return slotHolder;
    }

    @Override 
    public void onMessage(GameScene gameScene) {
        super.onMessage(gameScene);
        GameScene prevScene = getTitleLayer();
        if (prevScene != null) {
            int prevKind = gameScene.first();
            // Messages of kind 516 or 528 leave the title layer alone.
            if (prevKind != 516) {
                if (prevKind != 528) {
                    // A message from this scene updates the title layer unless it is finishing; a
                    // message from another scene brings the title layer forward, provided neither
                    // this scene is finishing nor the title layer is mid-transition.
                    if (gameScene == this) {
                        if (!prevScene.isFinishing()) {
                            prevScene.updateState();
                        }
                    } else if (!isFinishing() && !prevScene.isTransitioning()) {
                        getRootHandler().activate(prevScene);
                    }
                }
            }
        }
    }

    @Override 
    protected void onEnter2() {
        super.onEnter2();
    }

    @Override 
    public void onBeforeOpen() {
        GameLevel gameLevel = getCurrentState();
        // The level is resumed before the base open. Pathing resumes and the level is bound only
        // afterwards.
        if (gameLevel.getMode() != 0) {
            gameLevel.resumeLevel();
        }
        super.onBeforeOpen();
        gameLevel.resumePathing();
        // Registered after the base open; finishExit removes this listener.
        gameLevel.addListener(this);
        BaseGameUI worldView = getWorldView();
        SlotHolder primaryLayerSet = getPrimaryLayerSet();
        setScrollingEnabled(false);
        worldView.enter(primaryLayerSet.getAltItem(), 0);
        releaseLayer(primaryLayerSet);
        worldView.onSetup();
        GameScene hudView = getHudView();
        if (hudView != null) {
            hudView.enter(getRootHandler(), -3);
        }
        // Captured after the views are set up, these are the values teardownScene and
        // updateDepthFlags restore.
        this.savedAutoPause = containsAllAt(3, 2097152);
        this.savedFlags = getWordAt(3) & 0x1800000;
        UserPreferences preferences = getSceneSettings().getCurrentPage().getPreferences();
        AppEngine engine = getSceneSession();
        // DEPTH_3D is saved and reset to its default only when the product exists, is not owned
        // and the level index exceeds its cooldown; if the stereo or store check fails,
        // savedDepth3D keeps its earlier value.
        if (engine.getRemoteConfig().isStereoMode()) {
            PurchaseManager inputSystem = engine.getInputSystem();
            if (inputSystem != null && inputSystem.isAvailable()) {
                StoreProduct product = inputSystem.getProducts().getProduct("stereoscopic_3d");
                if (product != null && !product.isOwned() && ((LevelSetManager) getDifficultyManager()).getCurrentLevelIndex() > product.getCooldown()) {
                    this.savedDepth3D = preferences.getInt("DEPTH_3D");
                    preferences.setDefaultSetting("DEPTH_3D");
                } else {
                    this.savedDepth3D = -1;
                }
            }
        }
        // Bit 4 is a one-shot request: it is cleared and the overlay state is updated once,
        // provided an overlay exists.
        if (gameLevel.containsAnyAt(3, 4)) {
            gameLevel.clearAt(3, 4);
            if (this.overlay != null) {
                updateOverlayState();
            }
        }
    }

    /**
     * The level is paused after the base has accumulated its elapsed time.
     */
    @Override 
    public void accumulateElapsed() {
        super.accumulateElapsed();
        getCurrentState().pauseLevel();
    }

    /**
     * startTimer resumes the level after the base timer starts, mirroring accumulateElapsed.
     */
    @Override
    public void startTimer() {
        super.startTimer();
        getCurrentState().resumeLevel();
    }

    /**
     * Final, so the order base prepare, hook, world attach, social panel cannot change in
     * subclasses.
     */
    @Override 
    public final void onPrepare() {
        super.onPrepare();
        onBeforeUpdate();
        SlotHolder primaryLayerSet = getPrimaryLayerSet();
        syncWorldCamera(primaryLayerSet, getOverlayLayer());
        setupSocialPanel(primaryLayerSet);
    }

    /**
     * Always reports the back press as consumed after queuing the command with params 536.
     */
    @Override
    protected boolean dispatchBack() {
        ScreenCommand screenCommand = new ScreenCommand(1, new ScreenParams(536));
        getRootHandler().queueCommand(screenCommand);
        return true;
    }
}
