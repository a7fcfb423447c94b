/*
 * Pause menu that builds its buttons in a fixed step order and handles their presses by widget id
 * in shouldDismiss. runStep maps a step counter to one builder and returns false at the last step,
 * which ends the loops in appendItems. Two child scenes, with ids 538 and 537, are created in the
 * constructor and activated for restart and quit when not paused. Back presses go through
 * dispatchBack, which navigates to 556 when no command is pending.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppScreen;
import ads.loader.FloatAnimator;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.GameLevelBase;
import ads.request.GameManager;
import ads.request.LifeBank;
import ads.trajectory.GameScreenBase;
import ads.trajectory.OptionsMenu;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class PauseScene extends MenuScene {
    /**
     * Steps run from SCROLL_DIR_BACK upward; runStep names the later ones as offsets from
     * SCROLL_DIR_FORWARD.
     */
    private static final int SCROLL_DIR_BACK = 0;
    private static final int SCROLL_DIR_FORWARD = 1;

    private float scrollOffset;
    /**
     * Ten int pairs, each starting with 508, that the constructor installs as slot buffer 0.
     */
    private final IntPairSet inputBindings = new IntPairSet(new int[]{
            508, 41, 508, 42, 508, 43, 508, 44, 508, 45, 508, 47, 508, 48,
            508, 46, 508, 20, 508, 21});
    private final boolean showExtraItem;
    private final boolean skipFinal;
    /**
     * -1 means no selection. Any other value makes the non-animated build create a separate gapped
     * list for each step.
     */
    private int selectedIndex = -1;
    private boolean paused;
    private GameScene resumeButton;
    private GameScene quitButton;

    /**
     * Constructs a new PauseScene instance with the specified parameters.
     *
     * @param launcher      the menu screen owning this scene
     * @param initialMode   the initial mode of the menu
     * @param lockFlags     the lock flags to prevent certain actions
     * @param itemRef       the item reference of the scene
     * @param showExtraItem whether to show an extra menu item
     */
    public PauseScene(MenuScreen launcher,
                      final int initialMode, final int lockFlags,
                      ItemRef itemRef, boolean showExtraItem) {
        super(launcher, initialMode, lockFlags, itemRef);
        this.showExtraItem = showExtraItem;
        this.skipFinal = false;
        setSlotBuffer(0,
                inputBindings);

        // Created once here. shouldDismiss falls back to replaceWith on the same ids when either
        // of them is null.
        this.resumeButton = createChild(
                538, 0, new ItemRef());
        this.quitButton = createChild(
                537, 0, new ItemRef());
        setSceneName("SceneGamePaused");
    }

    protected void appendItems(ChildContainer container) {
        UiScene handler = getSceneContext();
        boolean hasMoreItems = true;
        int direction = SCROLL_DIR_BACK;
        // An animated container gets a new list for each step, each passed to the animator.
        // Otherwise items are appended to the given list.
        boolean animate = container instanceof FloatAnimator;
        if (animate) {
            FloatAnimator mani = (FloatAnimator) container;
            while (hasMoreItems) {
                final ListContainer list = handler.createListElementWithGap(0, 0, 0, 0);
                final TextLayout item = list.getSource();
                hasMoreItems = runStep(direction, list, item);
                mani.applyTo(list);

                // set scroll after the last item
                if (!hasMoreItems) {
                    float off = scrollOffset;
                    // An offset of 0 leaves the animator's value untouched.
                    if (off != 0) {
                        mani.setValue(off);
                    }
                }
                direction++;
            }
        } else {
            ListContainer list = (ListContainer) container;
            while (hasMoreItems) {
                TextLayout item;
                if (selectedIndex != -1) {
                    list = handler.createListElementWithGap(
                            0, 0, selectedIndex, 0);
                    item = list.getSource();
                } else {
                    item = list.getSource();
                }
                hasMoreItems = runStep(direction, list, item);
                // A list created above is added to the container; the given container is never
                // added to itself.
                if (list != container) {
                    // separate instance has not been embedded yet
                    container.addChild(list);
                }
                direction++;
            }
        }
    }

    protected void addScreenExitItem(final ChildContainer container,
            final TextLayout item) {
        container.addChild(
                createEffectWithArgs(48,
                        getSceneContext().createFrameElement(
                                1701079412), item));
    }
    protected void addScreenEnterItem(final ChildContainer container,
            final TextLayout item) {
        container.addChild(
                createEffectWithArgs(43,
                        getSceneContext().createFrameElement(
                                2020041069), item));
    }

    protected void addLowerItem(final ChildContainer container,
            final TextLayout item) {
        final SceneNode w = createEffectWithArgs(45,
                getSceneContext().createFrameElement(
                        1751477360), item);
        // The lower item also sends scene request 2/549 on its group before being added.
        GameScene.sendSceneRequest(
                w.getGroup(), 2, 549, 0);
        container.addChild(w);
    }

    protected boolean runStep(int direction, ChildContainer container,
            TextLayout source) {
        // Unknown steps return true and keep the loop going. Only step 5, when skipFinal is false,
        // and step 6 end it.
        boolean ret = true;
        switch (direction) {
        case SCROLL_DIR_BACK:
            addSettingsItem(container, source);
            break;
        case SCROLL_DIR_FORWARD:
            addRestartItem(container, source);
            break;
        case SCROLL_DIR_FORWARD + 1:
            addScreenEnterItem(container, source);
            break;
        case SCROLL_DIR_FORWARD + 2:
            addExtraItem(container, source);
            break;
        case SCROLL_DIR_FORWARD + 3:
            addLowerItem(container, source);
            break;
        case SCROLL_DIR_FORWARD + 4:
            openPauseScreen(container, source);
            // skipFinal is false from the constructor, so building stops here after six calls
            // (steps 0 to 5). The screen-exit item at step 6 is reached only when skipFinal is
            // true.
            ret = skipFinal;
            break;
        case SCROLL_DIR_FORWARD + 5:
            addScreenExitItem(container, source);
            ret = false;
            break;
        default:
            break;
        }
        return ret;
    }

    protected void openPauseScreen(ChildContainer container,
            final TextLayout item) {
        OptionsMenu.addMenuButton(this,
                container, item);
    }

    protected void addExtraItem(final ChildContainer container,
            final TextLayout item) {
        // Adds nothing unless the flag is set and createContentItem returns a non-null widget.
        if (showExtraItem) {
            ListItemWidget b = getSceneContext().createContentItem(
                    44, item, this);
            if (b != null) {
                container.addChild(b);
            }
        }
    }

    protected void addRestartItem(final ChildContainer container,
            final TextLayout item) {
        container.addChild(
            createEffectWithArgs(42,
                    getSceneContext().createFrameElement(
                            1919251316), item));
    }

    protected void addSettingsItem(final ChildContainer container,
            final TextLayout item) {
        SceneNode button = createEffectWithArgs(41,
                getSceneContext().createFrameElement(
                        1919251309), item);
        // Only the settings button gets mode3 65541 on its group.
        button.getGroup().setMode3(65541);
        container.addChild(button);
    }

    protected SlotHolder createMenuScene() {
        SlotHolder container = getSlotHolder();
        ListContainer list = getSceneContext().createDefaultList();
        // The list is registered as the menu container before its items are built, and then
        // becomes the slot holder's alternate item.
        setMenuContainer(list);
        appendItems(list);
        container.setAltItem(list);
        return container;
    }

    /**
     * Retrieves the game manager of the current game screen.
     *
     * @return the GameManager instance
     */
    protected final GameManager getMenuSystem() {
        // Assumes the scene settings are a GameScreenBase; any other type throws
        // ClassCastException.
        GameManager menuSystem =
                ((GameScreenBase) getSceneSettings()).getLevel();
        return menuSystem;
    }

    protected boolean pauseGameIfRunning() {
        AppScreen screen = getRootHandler();
        // Navigates only when no command is pending and reports whether it did; dispatchBack
        // ignores the result and always returns true.
        if (!screen.hasPendingCommand()) {
            screen.navigateTo(556);
            return true;
        }
        return false;
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene handler = getSceneContext();
        final SlotHolder container = createMenuScene();
        applyTitlePaint(
                handler.createFrameElement(1885435251));
        createDefaultOverlay(container);
        return container;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    protected boolean shouldDismiss(SceneNode widget) {
        // The parent decides first. The id switch runs only when the parent declines. Ids 41, 42,
        // 43 and 48 return true; any other id returns false.
        boolean ret = super.shouldDismiss(widget);
        if (!ret) {
            GameScreenBase gameScene =
                    (GameScreenBase) getSceneSettings();
            AppScreen screen = getRootHandler();
            GameScene scene;
            int id = widget.second();
            switch (id) {
                case 41:
                    ret = dispatchBack();
                    break;
                case 42:
                    GameManager manager = getMenuSystem();
                    LifeBank lifeBank = manager.getStatusListener();
                    boolean acceptRetry = true;
                    // Retry is refused when exactly one life is left and a level is ongoing; the
                    // game exits to the menu instead. A null life bank always accepts the retry.
                    if (lifeBank != null
                            && lifeBank.getLives() == 1
                            && manager.getSession().isLevelOngoing()) {
                        gameScene.exitToMenu();
                        acceptRetry = false;
                    }
                    if (acceptRetry) {
                        // When not paused, restart activates the 538 scene; when paused, it resets
                        // progress instead.
                        if (!paused) {
                            scene = resumeButton;
                            if (scene != null) {
                                screen.activate(scene);
                            } else {
                                screen.replaceWith(538);
                            }
                        } else {
                            gameScene.resetProgress();
                        }
                    }
                    ret = true;
                    break;
                case 43:
                    // When paused, quit exits straight to the menu; otherwise it activates the 537
                    // scene.
                    if (paused) {
                        gameScene.exitToMenu();
                    } else {
                        scene = quitButton;
                        if (scene != null) {
                            screen.activate(scene);
                        } else {
                            screen.replaceWith(537);
                        }
                    }
                    ret = true;
                    break;
                case 48:
                    // Runs the back action, then sets flag 4 in word 3 of the session, which must
                    // be a GameLevelBase.
                    dispatchBack();
                    GameLevelBase level = (GameLevelBase)
                            getMenuSystem().getSession();
                    level.setAt(3, 4);
                    ret = true;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    @Override
    protected boolean dispatchBack() {
        pauseGameIfRunning();
        return true;
    }

}
