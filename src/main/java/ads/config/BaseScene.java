/*
 * Keeps a stack of screens for an AppEngine, with the top entry as the active screen, and drives
 * their navigation, ticking, layout and drawing. processTransition does navigation: it pops or
 * searches the stack, retires the old screen through retireScene, attaches or releases resources
 * on the engine's ResourceBank, may open an intermediate screen, then pushes and activates the
 * result. onIntValue is the per-tick entry: it ticks the current page and screen, drains callbacks
 * queued by postToPage, re-lays out when flagged, and runs queued commands until none remain.
 * setViewSize raises flag value 3, which onIntValue tests through containsAny(1) and
 * containsAny(2).
 */
package ads.config;

import ads.collections.MutablePair;
import ads.item.RasterImage;
import ads.item.RasterVisitor;
import ads.loader.ItemRef;
import ads.loader.UiScene;
import ads.render.FlagUtils;
import ads.render.WordFlags;
import ads.sort.Disposable;
import ads.sort.IntListener;
import ads.util.ObjectBlockList;
import app.element.AbstractRenderer;
import app.element.Util3D;
import app.gesture.PointerNode;
import app.gesture.SceneNode;
import app.geom3d.BoundingBox;
import app.geom3d.Rect2D;
import app.input.InputManager;
import app.layout.Component;
import app.layout.Graphics;
import app.layout.Host;
import app.layout.RenderDelegate;
import app.locale.LocaleUtil;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.resource.ResourceUtil;
import app.slot.SoundMixer;
import app.slot.SpriteManager;
import collections.ObjectStack;
import app.store.PurchaseManager;
import app.store.TransactionEvent;
import app.store.TransactionListener;
import app.transform.DefaultStyle;
import localization.LocalizedResources;
import strutil.TextUtils;

public abstract class BaseScene extends WordFlags implements Disposable, IntListener, TransactionListener, Host {
    private final AppEngine host;
    /**
     * Stays -1 until a retired screen whose exit layer's first value is not 520 records its pair
     * here.
     */
    private int lastResultCode = -1;
    private int lastResultValue = -1;

    /**
     * The top entry is the active screen; peekScene returns null when the stack is empty.
     */
    private ObjectStack sceneStack = new ObjectStack(8, 16, new AppScreenArrayFactory());
    /**
     * The full rectangle given to layoutView and used by render; screens get renderBounds instead.
     */
    private Rect2D viewport = new Rect2D();
    /**
     * Equal to viewport, or a sub-rectangle of it when the stereo type is 2; copyViewportTo hands
     * out this one.
     */
    private Rect2D renderBounds = new Rect2D();
    private final PropertyBag settings = new PropertyBag(16);

    /**
     * Stays zero until setViewSize is called, which is what isIdle reports.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * A single slot: setPendingCommand overwrites any command not yet run, and onIntValue empties
     * it in a loop.
     */
    private AppCommand pendingCommand;
    /**
     * Guarded by synchronizing on the list itself, both in postToPage and in onIntValue.
     */
    private ObjectBlockList pendingCallbacks = new ObjectBlockList(4, 8);

    private SaveData currentPage;
    /**
     * When non-null after a screen tick, onIntValue opens this page and then clears it.
     */
    private String pendingPageName;

    private ScreenHost eventFactory;
    private SpriteManager sceneController;

    /**
     * One-shot receiver of a screen snapshot; tryRegisterListener only accepts it when empty, and
     * render clears it after the next frame that has a screen.
     */
    private RasterVisitor listener;

    /**
     * host is assigned first because the default initSettings reads the engine's mixer, remote
     * config and settings. The factory methods run inside this super constructor, so a subclass
     * override runs before that subclass's own field initialisers.
     */
    public BaseScene(AppEngine engine) {
        this.host = engine;
        initSettings(settings);

        eventFactory = createSceneContext();
        sceneController = createSceneController(engine.getSoundMixer());

        if (sceneController != null) {
            sceneController.refresh();
        }
    }

    /**
     * A null screen or id -1 does nothing. allowRecycle is true only when the caller popped the
     * screen, so a screen still on the stack is left and saved but not destroyed. page.save() has
     * no null check, so a page must already be open, as onStart ensures.
     */
    private void retireScene(AppScreen scene, boolean allowRecycle) {
        ResourceBank bank = host.getTaskQueue();
        int sceneId = (scene == null) ? -1 : scene.getId();
        if (sceneId != -1) {
            if (scene.isTransient()) {
                releaseScene(bank, scene);
            }
            scene.leave();
            SaveData page = getCurrentPage();
            page.save();
            if (allowRecycle) {
                scene.destroy();
            }
            MutablePair exitInfo = scene.getCurrentLayer();
            if (exitInfo.first() != 520) {
                lastResultCode = exitInfo.first();
                lastResultValue = exitInfo.second();
            }
        }
    }

    /**
     * Page "0" is opened before anything else so that getCurrentPage is non-null when retireScene
     * later saves it; releaseResources removes the listener registered here.
     */
    protected void onStart() {
        openPage("0");
        applyLocales();
        PurchaseManager purchaseManager = host.getInputSystem();
        if (purchaseManager != null) {
            purchaseManager.registerListener(this);
        }
    }

    /**
     * Example: stack [A,B,C] and navMode 4 without 2. C is popped, marking sceneJustLeft. If the
     * request kind matches A's layer, B is popped and destroyed and A is popped as the target.
     * retireScene(C, true) then destroys C, and A is pushed back and activated.
     */
    final void processTransition(int xPosition, int yPosition, int navMode, ScreenParams request) {
        AppScreen activeScene = peekScene();
        boolean sceneJustLeft = false;
        // Without flag 2 the current top is replaced rather than stacked over, so it is popped
        // now.
        boolean isNavigate = FlagUtils.containsAll(navMode, 2);
        if (!isNavigate && !sceneStack.isEmpty()) {
            sceneStack.pop();
            sceneJustLeft = true;
        }

        AppScreen targetScene;
        // Flag 4 goes back to an existing screen instead of creating one through eventFactory.
        if (FlagUtils.containsAll(navMode, 4)) {
            int layerId = request.getKind();
            if (layerId != -1) {
                AppScreen candidate = null;
                boolean sceneFound = false;
                // Each popped screen whose layer does not match is destroyed; the matching one
                // becomes the target.
                while (!sceneFound && !sceneStack.isEmpty()) {
                    candidate = (AppScreen) sceneStack.pop();
                    if (candidate.getCurrentLayer().first() == layerId) {
                        sceneFound = true;
                    } else {
                        candidate.destroy();
                    }
                }
                targetScene = candidate;
            } else {
                targetScene = (AppScreen) sceneStack.peek();
                targetScene.getId();
                targetScene.second();
                if (activeScene.isTransient()) {
                    releaseScene(host.getTaskQueue(), targetScene);
                }
                sceneStack.pop();
                sceneJustLeft = true;
            }
        } else {
            targetScene = eventFactory.openScreen(xPosition, yPosition, request);
        }

        boolean isNewEntry = true;
        AppScreen destinationScene = null;
        if (activeScene != null) {
            retireScene(activeScene, sceneJustLeft);
            ResourceBank bank = host.getTaskQueue();
            // A target marked (4,2) was attached when it was pushed beneath an intermediate
            // screen, so the mark is cleared instead of attaching again.
            if (targetScene.containsAnyAt(4, 2)) {
                targetScene.clearAt(4, 2);
            } else {
                attachScene(bank, targetScene);
            }
            bank.updateFlags(0, 0);

            // isNewEntry ends false only when the target is unlocked and the bank holds no
            // entries; a locked target is unlocked and treated as a new entry.
            boolean isAlreadyRendered = targetScene.isLocked();
            if (isAlreadyRendered) {
                targetScene.setLocked(false);
                isNewEntry = isAlreadyRendered;
            } else if (bank.getCount() <= 0) {
                isNewEntry = isAlreadyRendered;
            }

            if (isNewEntry) {
                if (!targetScene.isTransient()) {
                    // A non-transient target gets an intermediate screen built from its display
                    // mode and flags, which receives the bank; a transient target is used
                    // directly.
                    destinationScene = eventFactory.openScreen(1906, 0, new ScreenParams(targetScene.getDisplayMode(), targetScene.getDisplayFlags(), new ItemRef()));
                    destinationScene.dispatchEvent(bank);
                } else {
                    destinationScene = targetScene;
                }
            } else {
                releaseScene(bank, targetScene);
                destinationScene = targetScene;
            }
        } else {
            destinationScene = targetScene;
        }

        host.getRenderContext().onUpdate();
        SoundMixer audioManager = host.getSoundMixer();
        if (audioManager != null) {
            audioManager.onIdle();
        }

        // An intermediate screen replaces the target as the screen pushed and activated. Only a
        // transient intermediate gets a copy of its command with screen id 7 and action 4, and
        // keeps the target beneath it, marked (4,2).
        if (destinationScene != targetScene) {
            if (destinationScene.isTransient()) {
                ScreenCommand screenCommand = destinationScene.getCurrentCommand();
                if (screenCommand != null) {
                    ScreenCommand commandCopy = (ScreenCommand) screenCommand.copy();
                    commandCopy.setScreenId(7);
                    commandCopy.setAction(4);
                    destinationScene.sendRequest(commandCopy);
                }
                sceneStack.push(targetScene);
                targetScene.setAt(4, 2);
            }
            destinationScene.getId();
            destinationScene.second();
            targetScene = destinationScene;
        }

        sceneStack.push(targetScene);
        activateScene(targetScene);
    }

    /**
     * A copy is stored, and it replaces any command that has not yet run.
     */
    protected final void setPendingCommand(AppCommand command) {
        pendingCommand = (AppCommand) command.copy();
    }

    @Override
    public void onTransactionEvent(TransactionEvent event) {
    }

    /**
     * Reopening the name already open does nothing; a new page is loaded before onPageChanged sees
     * it.
     */
    protected void openPage(String pageName) {
        SaveData page = currentPage;
        if (page == null || !page.getSaveName().equals(pageName)) {
            currentPage = createPage(pageName);
            currentPage.load();
            onPageChanged(currentPage);
        }
    }

    /**
     * Layout is not done here; the raised flags make the next onIntValue call layoutView with this
     * size.
     */
    final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        set(3);
    }

    /**
     * The context gets the full viewport, while screens were sized to renderBounds. The listener
     * is cleared once a screen exists, even when that screen returns no snapshot.
     */
    final void render(Graphics context) {
        Rect2D rect = viewport;
        context.setViewportRect(rect.left, rect.top, rect.width, rect.height);
        AppScreen currentScene = peekScene();
        if (currentScene != null) {
            currentScene.paint(context, DefaultStyle.IDENTITY, 255);
        }
        if (listener != null && currentScene != null) {
            RasterImage track = currentScene.getSnapshot();
            if (track != null) {
                listener.visit(track);
            }
            listener = null;
        }
    }

    @Override
    protected int initialSize() {
        return 2;
    }

    /**
     * Same order as attachScene: the scene, then the localized resources, then the engine's
     * placement manager.
     */
    protected void releaseScene(ResourceBank bank, AppScreen scene) {
        scene.onBankChanged(bank);
        host.getLocalizedResources().onBankChanged(bank);
        ResourceUtil.visit(bank, host.getPhysicsWorld());
    }

    protected abstract ScreenHost createSceneContext();

    protected abstract SpriteManager createSceneController(SoundMixer audioManager);

    protected abstract SaveData createPage(String pageName);

    /**
     * The command only runs on the next onIntValue, and the result is always true.
     */
    public final boolean pushLoadingScene() {
        setPendingCommand(new ScreenCommand(1901, 1));
        return true;
    }

    public final AppEngine getAppHost() {
        return host;
    }

    public final void copyViewportTo(Rect2D outputRect) {
        outputRect.assign(renderBounds);
    }

    protected int getDefaultGfxDetail() {
        return 0;
    }

    public final SpriteManager getSceneController() {
        return sceneController;
    }

    @Override
    public final Component getRenderer() {
        return host.getScreen().getComponent();
    }

    protected final int getSceneCount() {
        return sceneStack.size();
    }

    public final PropertyBag getSettings() {
        return settings;
    }

    public final AppScreen peekScene() {
        return sceneStack.isEmpty() ? null : (AppScreen) sceneStack.peek();
    }

    public final int getLastResultValue() {
        return lastResultValue;
    }

    @Override
    public void destroy() {
        releaseResources();
    }

    public final int getLastResultCode() {
        return lastResultCode;
    }

    /**
     * An offset of 0 is the top. Example: with 3 entries, offset 0 reads index 2 and offset 2
     * reads index 0.
     */
    protected final AppScreen getSceneAt(int offsetFromTop) {
        ObjectStack stack = sceneStack;
        return (AppScreen) stack.get((stack.size() - offsetFromTop) - 1);
    }

    public final SaveData getCurrentPage() {
        return currentPage;
    }

    /**
     * Clearing flag 1 first stops onIntValue from repeating this layout. The chosen rectangle goes
     * to the UiScene, the engine and the top screen.
     */
    public void layoutView(int screenX, int screenY, int screenWidth, int screenHeight) {
        clear(1);
        viewport.set(screenX, screenY, screenWidth, screenHeight);
        Rect2D renderRect = renderBounds;
        RenderDelegate remoteConfig = getAppHost().getRemoteConfig();
        int stereoType = 0;
        if (remoteConfig != null) {
            stereoType = remoteConfig.getState().getInt("stereo3DType");
        }

        if (stereoType == 2) {
            Util3D.computeSubViewport(viewport, renderRect, stereoType, 0);
        } else {
            renderRect.assign(viewport);
        }
        UiScene scene = host.getScreen();
        if (scene != null) {
            scene.setScreenSize(renderRect.width, renderRect.height);
        }
        getAppHost().notifyViewportChanged(renderRect);
        AppScreen activeScene = peekScene();
        if (activeScene != null) {
            activeScene.setBounds(renderRect.left, renderRect.top, renderRect.width, renderRect.height);
        }
    }

    protected void applyLocales() {
        String requestedLocales = getSettings().getString("LOCALES_ENABLED");
        // The default "en" leaves the resources untouched. Otherwise the languages are replaced,
        // and the locale falls back to the first entry only when the current one is not listed.
        if (!requestedLocales.equals("en")) {
            LocalizedResources resources = getAppHost().getLocalizedResources();
            String[] requestedLocalesArray = LocaleUtil.splitLocales(requestedLocales);
            int idx = TextUtils.indexOfInArray(requestedLocalesArray, resources.getLocale());
            resources.setLanguages(requestedLocalesArray);
            if (idx == -1) {
                resources.setLocale(requestedLocalesArray[0]);
            }
        }
    }

    /**
     * Runs from the constructor, so overrides see an engine but not their own subclass fields.
     * AUDIO_ENABLED is only written when a sound mixer exists, and STEREO_3D_ENABLED only when the
     * remote config reports stereo.
     */
    protected void initSettings(PropertyBag settings) {
        settings.put("LOCALES_ENABLED", "en");
        settings.setBoolean("LOCALE_CHANGE_ENABLED", true);
        SoundMixer mixer = host.getSoundMixer();
        if (mixer != null) {
            settings.setBoolean("AUDIO_ENABLED", mixer.getSettings().getBoolean("supportAudio"));
        }
        settings.setBoolean("VIBRATION_ENABLED", false);
        settings.setBoolean("MOTION_SENSING_ENABLED", false);
        settings.setInt("FRAME_RATE", 30);
        AbstractRenderer remoteConfig = host.getRemoteConfig();
        settings.setBoolean("STEREO_3D_ENABLED", remoteConfig != null && remoteConfig.hasStereo());
        settings.setBoolean("VR_ENABLED", false);
        settings.setInt("GFX_DETAIL_NUM_LEVELS", 1);
        settings.setBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", true);
        settings.setInt("EXTERNAL_LINKS_ENABLED", host.getSettings().getBoolean("PLATFORM_IS_TV") ? 48 : 63);
        settings.setBoolean("SCREEN_ADD_SCENE_TRANSPARENCY", false);
    }

    public boolean isOverlay() {
        return false;
    }

    public boolean isTransparentLayer() {
        return isOverlay();
    }

    public final boolean isIdle() {
        return viewWidth == 0;
    }

    /**
     * An empty stack accepts input; otherwise the top screen's layer must not carry (3, 4096).
     */
    public boolean canAcceptInput() {
        AppScreen currentScene = peekScene();
        return currentScene == null || !currentScene.getCurrentLayer().containsAnyAt(3, 4096);
    }

    protected boolean isUpdateEnabled() {
        return true;
    }

    /**
     * Whether blocking work such as writing records may run now. Subclasses refuse it while a
     * game is in play.
     */
    public boolean canBlock() {
        return true;
    }

    /**
     * Queues work for the current page; it runs on a later tick, once a page is open.
     */
    public final void postToPage(GLConstants callback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
        }
    }

    protected final boolean hasPendingCommand() {
        return pendingCommand != null;
    }

    protected void onResume() {
    }

    /**
     * Undoes onStart's listener registration and destroys the open page, if any.
     */
    protected void releaseResources() {
        PurchaseManager purchaseManager = host.getInputSystem();
        if (purchaseManager != null) {
            purchaseManager.removeListener(this);
        }
        SaveData page = getCurrentPage();
        if (page != null) {
            page.destroy();
        }
    }

    protected void onSceneAdded(AppScreen scene) {
    }

    protected void onPageChanged(SaveData page) {
    }

    /**
     * Flag 4 is raised for a non-transient screen whose id is not 1900, and flag 8 when the
     * layer's first value is 521. The root-layer flag is applied only while flag 8 is absent and
     * the engine reports its feature set ready.
     */
    protected void activateScene(AppScreen scene) {
        scene.finishNavigation();
        onSceneAdded(scene);
        if (scene.getId() != 1900 && !scene.isTransient()) {
            set(4);
        }
        if (scene.getCurrentLayer().first() == 521) {
            set(8);
        }
        if (!containsAny(8) && getAppHost().isFeatureSetReady()) {
            scene.getRootLayer().setAt(3, 4194304);
        }
        // Bounds, an initial tick of 0, input routing and the dirty mark are applied only when no
        // command is queued.
        if (!hasPendingCommand()) {
            Rect2D rect = renderBounds;
            scene.setBounds(rect.left, rect.top, rect.width, rect.height);
            scene.onIntValue(0);
            SceneNode gestureNode = scene.getGroup();
            InputManager manager = host.getInputManager();
            if (gestureNode != null) {
                // Stale pointers on a PointerNode are reset before it becomes the input manager's
                // listener.
                if (gestureNode instanceof PointerNode) {
                    ((PointerNode) gestureNode).resetPointers();
                }
                manager.setListener(gestureNode);
            }
            host.markDirty(2);
        }
    }

    /**
     * The scene, then the localized resources, then the ad placements receive the bank, in the same
     * order releaseScene uses.
     */
    protected void attachScene(ResourceBank bank, AppScreen scene) {
        scene.render(bank);
        host.getLocalizedResources().resolveIds(bank);
        ResourceUtil.dispatchOne(host.getPhysicsWorld(), bank, scene);
    }

    public void pauseScene() {
        AppScreen activeScene = peekScene();
        if (activeScene != null) {
            activeScene.suspend();
        }
    }

    /**
     * The first visitor wins until render consumes it; later calls return false.
     */
    public boolean tryRegisterListener(RasterVisitor iBaseActivity) {
        if (listener == null) {
            listener = iBaseActivity;
            return true;
        } else {
            return false;
        }
    }

    public void stopScene() {
        AppScreen activeScene = peekScene();
        if (activeScene != null) {
            activeScene.noop();
        }
    }

    /**
     * With an empty stack this tick only queues command 1900 and skips the page and screen ticks.
     * Queued callbacks run only while a page is open; otherwise they wait.
     */
    @Override
    public void onIntValue(int duration) {
        AppScreen activeScene = peekScene();
        if (activeScene == null) {
            AppCommand libraryScreenCommand = new ScreenCommand(1900, 1);
            setPendingCommand(libraryScreenCommand);
        } else {
            SaveData pageHandler = getCurrentPage();
            if (pageHandler != null) {
                pageHandler.onIntValue(duration);
                // The unlocked size check is a fast path; the loop re-checks under the lock and
                // applies callbacks oldest first, each to the page.
                if (pendingCallbacks.size() > 0) {
                    synchronized (pendingCallbacks) {
                        while (pendingCallbacks.size() > 0) {
                            GLConstants callback = (GLConstants) pendingCallbacks.removeAt2(0);
                            callback.apply(pageHandler);
                        }
                    }
                }
            }
            activeScene.onIntValue(duration);
            if (pendingPageName != null) {
                openPage(pendingPageName);
                pendingPageName = null;
                if (activeScene.getCurrentLayer().first() == 521) {
                    activeScene.navigate();
                } else {
                    setPendingCommand(ScreenCommand.forMainScreen());
                }
            }
        }
        if (containsAny(1)) {
            layoutView(0, 0, viewWidth, viewHeight);
        }

        // The slot is cleared before accept, so a command may queue another one, which this loop
        // then runs on the same tick.
        while (hasPendingCommand()) {
            AppCommand command = pendingCommand;
            pendingCommand = null;
            command.accept(this);
        }
        if (containsAny(2)) {
            UiScene uiScene = host.getScreen();
            float scaleX;
            float scaleY;
            if (uiScene != null) {
                scaleX = uiScene.getAverageScale();
                scaleY = uiScene.getScale(1);
            } else {
                scaleX = 1.0F;
                scaleY = 1.0F;
            }
            // Flag 2 is only cleared when a UiScene exists, so without one it stays raised.
            // Example: a render width of 800 with a box size X of 0.5 gives a cache width of 400.
            if (uiScene != null) {
                BoundingBox bounding = uiScene.getStyleBox("sceneOverlayControllerBBoxCoverage");
                clear(2);
                host.getFontCache().setTransform(renderBounds.width * bounding.getSizeX(), renderBounds.height * bounding.getSizeY(), scaleX, scaleY, host.getSceneManager().getSize());
            }
        }
    }

    public void restartScene() {
        AppScreen activeScene = peekScene();
        if (activeScene != null) {
            activeScene.handleBack();
        }
    }
}
