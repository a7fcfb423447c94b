package ads.config;

import app.scene.MenuScreen;

import app.geom3d.Rect2D;

import modal.ModalRegistry;

import app.layout.RenderDelegate;
import app.layout.AbstractWidget;
import app.layout.Pane;
import app.layout.Host;
import app.layout.Component;
import app.layout.Renderable;
import app.layout.ClipSink;
import app.layout.Graphics;

import ads.sort.Disposable;

import ads.item.SpriteDecoder;
import ads.item.Renderer;
import ads.item.ImageLoader;

import app.element.SceneRenderNode;
import app.element.AbstractRenderer;
import app.element.RenderContext;

import ads.loader.UiScene;

import app.resource.ResourceBank;
import app.resource.DefaultResourceLoader;
import app.resource.ResourceLoader;

import app.input.InputManager;

import localization.LocalizedResources;

import app.slot.SoundMixer;

import text.layout.FontCache;

import app.physics.joint.PhysicsFactory;

import ads.placement.PlacementManager;

import app.store.PurchaseManager;

import app.analytics2.AnalyticsSession;

import app.account.AccountGroup;

import ads.util.ObjectBlockList;

import app.pair.KeyValueHolder;

import app.property.PropertyBag;

import app.math.MathUtil;
import app.math.MathBackend;

import app.buffer.DirectBufferAllocator;
import app.buffer.BufferPool;

import app.history.BooleanHistory;

import app.files.FileLoader;

import app.check.StringAcceptor;
import app.check.StringChecks;

import log.Log;
import log.Logger;
import log.ConsoleLogger;

import ads.render.WordFlags;

/**
 * Base application engine. Creates and wires the subsystems supplied by the
 * {@link PlatformFactory} and the subclass, drives the frame loop and forwards the
 * lifecycle events (stop, resume, suspend, halt, destroy) to the subsystems.
 *
 * @see Disposable
 * @see Renderable
 * @see StringAcceptor
 */
public abstract class AppEngine extends WordFlags
implements Renderable, StringAcceptor, Disposable
{
	private BaseScene controller;

	private DirectBufferAllocator platform;

	private Pane sceneManager;

	private InputManager inputManager;

	private ResourceBank taskQueue;

	private LocalizedResources localizedResources;

	private SoundMixer soundMixer;

	private FontCache fontCache;

	private UiScene screen;

	private PhysicsFactory physicsFactory;

	private ItemLookup audioManager;

	private PlacementManager physicsWorld;

	private PurchaseManager inputSystem;

	private AnalyticsSession analytics;

	private AccountGroup accounts;

	private Renderer resourceManager;

	private AbstractRenderer remoteConfig;

	private KeyValueHolder scheduler = new KeyValueHolder();

	/** Device id from lookupKey("DEVICE_ID"), copied into the settings. */
	private String deviceId;

	/** Application settings. */
	final protected PropertyBag settings = new PropertyBag(32);

	/** Lifecycle state: 0 initially, 1 after suspend, 2 after halt. */
	protected int state = 0;

	// FPS related
	private int minSleepMs = 2;
	private int stepDurationMs;
	private int updateTimeMs;
	private long frameStartTime = Long.MIN_VALUE;
	private long lastFrameEnd = Long.MIN_VALUE;
	private int frameCount;
	private int framesSinceAdjust;
	private BooleanHistory frameHistory =
		new BooleanHistory(240);
	protected boolean exitRequested;

	private int targetFrameRate;
	private int currentFrameRate;
	private boolean frameRateVariable;
	private long totalFrameTimeMs;

	private boolean dispatchingFrame;

	/** Listeners notified of viewport changes. */
	ObjectBlockList listeners = new ObjectBlockList();

	private CommandLineOptions deviceProfile;
	private PlatformFactory appFactory;
	private RenderDelegate renderContext;

	/**
	 * Gets the application's flags.
	 *
	 * @return 0 by default
	 */
	public int getFlags() { return 0; }

	/**
	 * Constructs a new AppEngine with the specified context and default settings.
	 *
	 * @param context The context providing the subsystems
	 */
	public AppEngine(PlatformFactory context) {
		this(context, new CommandLineOptions());
	}

	/**
	 * Constructs a new AppEngine with the specified context and device settings.
	 *
	 * <p>This constructor initializes the logging system and all subsystems.
	 *
	 * @param context The context providing the subsystems
	 * @param deviceSettings CommandLineOptions containing device-specific configuration
	 */
	public AppEngine(PlatformFactory context, CommandLineOptions deviceSettings) {
		// The log sink is installed first so that anything logged while the subsystems are built
		// goes to it.
		Log.setLogger(createLogSink());
		deviceProfile = deviceSettings;
		appFactory = context;
        // appFactory must already hold the context here, because initSubsystems creates the
        // controller through appFactory rather than through its parameter.
        initSubsystems(context, deviceSettings);
	}

	/**
	 * Attaches the render delegate, passing flag 4 when stereo 3D is enabled,
	 * and drops the minimum sleep when the delegate's target has flag 128.
	 */
	private void applyStereoSettings() {
		// Stereo mode is read from the controller's config, so the controller must exist before
		// this runs.
		int stereoFlags =
			controller.getSettings().getBoolean("STEREO_3D_ENABLED") ?
				4 : 0;
		renderContext.prepare(this, inputManager, stereoFlags);
		// Flag 128 on the target drops the minimum sleep from its default of 2 ms to 0.
		if (renderContext.getHandle().containsAll(128)) {
			minSleepMs = 0;
		}
	}

	/**
	 * Returns a flag indicating whether remote configuration is present.
	 *
	 * @return 1 if remote config is present, 0 otherwise
	 */
	private int remoteConfigFlag() {
		// This returns 0 until initSubsystems has asked the context for a remote config.
		return remoteConfig != null ? 1 : 0;
	}

	/**
	 * Pauses the accounts and the controller and sets flag 1.
	 */
	public void onPause() {
		accounts.start();
		controller.pauseScene();
		set(1);
	}

	public final InputManager getInputManager() {
		return inputManager;
	}

	public final SoundMixer getSoundMixer() {
		return soundMixer;
	}

	public final PhysicsFactory getPhysicsFactory() {
		return physicsFactory;
	}

	public final PropertyBag getSettings() {
		return settings;
	}

	public final PurchaseManager getInputSystem() {
		return inputSystem;
	}

	public final ResourceBank getTaskQueue() {
		return taskQueue;
	}

	public final AccountGroup getAccounts() {
		return accounts;
	}

	/**
	 * Forwards the coordinates to the controller, if any.
	 *
	 * @param x The x-coordinate
	 * @param y The y-coordinate
	 */
	@Override
	public final void resize(int x, int y) {
		// The field is read into a local once, so the check and the call use the same controller.
		BaseScene current = controller;
		if (current != null) {
			current.setViewSize(x, y);
		}
	}

	public final UiScene getScreen() {
		return screen;
	}

	/**
	 * Initializes all application subsystems in order.
	 *
	 * @param context The context providing factory methods
	 * @param deviceSettings CommandLineOptions containing platform-specific configuration
	 */
	protected void initSubsystems(PlatformFactory context,
			CommandLineOptions deviceSettings)
	{
		// deviceId has to be set before populateDefaultSettings, which copies it into the settings
		// under DEVICE_ID.
		deviceId = lookupKey("DEVICE_ID");

		// Allow the subclass to load the default settings
		populateDefaultSettings(settings);
		// Incorporate the settings from the device
		loadDeviceSettings(settings, deviceSettings);

		// Initialize the allocator used by buffers
		BufferPool.setAllocator(platform = createPlatformServices());
		sceneManager = context.createGraphicsContext();
		// Create the input manager
		inputManager = createInputManager();
		inputManager.initTimer();
		inputManager.setDisplay(sceneManager);

		// Create the platform-specific math bridge
		MathBackend mathBridge = createPlatformBridge();
		// A null bridge leaves the current MathUtil backend in place.
		if (mathBridge != null)
		{
			MathUtil.setBackend(mathBridge);
		}

		DefaultResourceLoader taskHandler = createTaskHandler();
		taskQueue = createTaskQueue();
		taskQueue.addLoader(taskHandler);
		taskQueue.addLoader(new FileLoader(taskQueue));

		soundMixer = context.createAudioManager(this);
		// The sound mixer is optional; every later use in this class checks it for null first.
		if (soundMixer != null) {
			taskQueue.addLoader(soundMixer.getEngine());
		}
		resourceManager = context.createPresentationLayer(this);
		// The renderer is used without a null check, so the context must always supply one.
		taskQueue.addLoader(resourceManager.getLoader());

		// The renderer is the default render delegate; applyStereoSettings attaches whichever
		// delegate is left here once initSubsystems ends.
		renderContext = resourceManager;

		// The remote config, if any, replaces the render delegate
		remoteConfig = context.createStereoManager(this);
		if (remoteConfig != null) {
			renderContext = remoteConfig;
		}

		analytics = context.createEffects(taskQueue);
		if (analytics != null) {
			taskQueue.setGeneration(1, deviceId +
				analytics.getPropertyBag().getLong("AppStartTimeFirst"));
		}

		// This has to follow the remote config lookup, otherwise remoteConfigFlag would always
		// report 0.
		fontCache = createFontCache(this, remoteConfigFlag());
		taskQueue.addLoader(fontCache);
		// The display renderer is registered before the localized resources, which are then given
		// it as a listener.
		localizedResources = new LocalizedResources(taskQueue);
		localizedResources.addListener(fontCache);
		taskQueue.addLoader(localizedResources);

		accounts = createAccounts(this);
		// The account group is used without a null check here and in onPause, so createAccounts
		// must return an instance.
		accounts.loadAccounts(context, this);
		taskQueue.addLoader(new SpriteDecoder(taskQueue));

		physicsFactory = context.createPhysicsManager();

		AbstractWidget.setRenderer(screen =
			context.createRootNode(this));
		// If the scene is a loader
		if (screen != null && screen instanceof ResourceLoader) {
			taskQueue.addLoader((ResourceLoader) screen);
		}

		audioManager = context.createLoader();
		if (audioManager != null) {
			// The element is initialized with the localized resources, so this has to follow their
			// creation.
			audioManager.bind(localizedResources, context.getVersionCode());
		}

		inputSystem = context.createSceneListener(this);
		if (inputSystem != null) {
			inputSystem.onInit();
		}

		physicsWorld = context.createAdvertising(this);
		// The product name joins two settings with a dash, so APP_NAME "Demo" and PLATFORM "ios"
		// give "Demo-ios".
		if (analytics != null) {
			// Report the app name and version
			analytics
				.setProductInfo(settings.getString("APP_NAME") +
					"-" + settings.getString("PLATFORM"),
					settings.getString("APP_VERSION"));
			analytics.flushPending();
		}

		// The context is set up only once every subsystem above exists, and before the controller
		// is created.
		context.initialize(this);

		// The controller is null until this line, so render and onPointer drop any calls that
		// arrive before it.
		controller = appFactory.createScene(this);
		controller.onStart();

		// Default the frame rate
		currentFrameRate = targetFrameRate =
			controller.getSettings().
				getInt("FRAME_RATE");

		// Cache the value for quicker access
		frameRateVariable = getSettings()
			.getBoolean("FRAME_RATE_VARIABLE");

		inputManager.refresh();
		if (soundMixer != null) {
			soundMixer.pause();
		}
		if (physicsWorld != null) {
			physicsWorld.start();
		}
		set(32);
		set(64);
		// This runs last because it needs the started controller's config and the final render
		// delegate.
		applyStereoSettings();
	}

	/**
	 * Marks that exit has been requested.
	 */
	public void requestExit() {
		exitRequested = true;
	}

	/**
	 * Forwards rendering to the controller, if any.
	 *
	 * @param g The graphics to render to
	 */
	@Override
	public final void render(Graphics g) {
		BaseScene current = controller;
		if (current != null) {
			current.render(g);
		}
	}

	/**
	 * Creates the display renderer for text rendering.
	 *
	 * @param context The engine
	 * @param remoteConfigEnabled 1 if remote config is present, 0 otherwise
	 * @return FontCache instance for text display
	 */
	public abstract FontCache createFontCache(
		AppEngine context, int remoteConfigEnabled);

	/**
	 * Populates the settings bag with default values.
	 * Subclasses may override to provide custom defaults.
	 *
	 * @param settings The PropertyBag to populate
	 */
	protected void populateDefaultSettings(PropertyBag settings) {
		settings.put("DEVICE_ID", deviceId);
		// This default is 30; loadDeviceSettings runs afterwards and may replace it.
		settings.setInt("FRAME_RATE_MAX", 30);
		settings.setBoolean("FRAME_RATE_VARIABLE", true);
		settings.setBoolean("EXIT_APP_ENABLED", true);
		settings.setBoolean("PLATFORM_HAS_EXTERNAL_EULA", false);
		settings.setBoolean("FRAME_RATE_VARIABLE", true);
		settings.setBoolean("RATE_APP_BUTTON_ENABLED", true);
		settings.setBoolean("PLATFORM_IS_MOBILE", false);
		settings.setBoolean("PLATFORM_IS_TV", false);
	}

	/**
	 * Checks whether exit has been requested.
	 *
	 * @return true if exit was requested, false otherwise
	 */
	public final boolean getExitRequested() {
		return exitRequested;
	}

	/**
	 * Determines if this is the first time the application has been run.
	 *
	 * @return true if the analytics run number is 0
	 */
	public boolean isFirstRun() {
		return getAnalytics().getPropertyBag()
			.getInt("AppRunNumber") == 0;
	}

	/**
	 * @return false by default
	 */
	public boolean shouldSkipSplash() {
		return false;
	}

	/**
	 * Checks if the current platform is a TV device.
	 *
	 * @return the PLATFORM_IS_TV setting
	 */
	public final boolean isTvPlatform() {
		return getSettings().getBoolean("PLATFORM_IS_TV");
	}

	/**
	 * Adds a listener notified when the viewport changes.
	 *
	 * @param listener The ClipSink to add
	 */
	public void addListener(ClipSink listener) {
		// Add the listener if not already registered
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * @return the remote config's state, false if there is no remote config
	 */
	public final boolean isFeatureSetReady() {
		AbstractRenderer loader = getRemoteConfig();
		if (loader != null) {
			return loader.isStereoMode();
		} else
			return false;
	}

	/**
	 * Creates the sink that receives the log output. Called first in the constructor.
	 */
	protected abstract Logger createLogSink();

	/**
	 * Looks up a platform value by key, such as "DEVICE_ID".
	 */
	protected abstract String lookupKey(String key);

	/**
	 * Copies the device-specific settings into the application settings, after the defaults.
	 */
	protected abstract void loadDeviceSettings(PropertyBag settings, CommandLineOptions deviceSettings);

	/** Creates the allocator used by the buffer pool. */
	protected abstract DirectBufferAllocator createPlatformServices();

	/** Creates the input layer, which also owns the frame timer. */
	protected abstract InputManager createInputManager();

	/** Creates the platform math backend, or null to keep the default one. */
	protected abstract MathBackend createPlatformBridge();

	/** Creates the loader for raw data (resource types 0 and 1). */
	protected abstract DefaultResourceLoader createTaskHandler();

	/** Creates the resource bank every loader is registered on. */
	protected abstract ResourceBank createTaskQueue();

	/** Creates the account group. It must not return null. */
	protected abstract AccountGroup createAccounts(AppEngine engine);

	/** Opens a link in the platform's browser or store. */
	public abstract void openLink(String uri);

	/** Sets the title the platform shows for the application. */
	public abstract void setTitle(String title);

	/**
	 * Tells whether the platform can open the given URI.
	 */
	public abstract boolean isValidUri(String uri);

	public final BaseScene getController() {
		return controller;
	}

	public final boolean hasController() {
		return controller != null;
	}

	public final LocalizedResources getLocalizedResources() {
		return localizedResources;
	}

	public final AbstractRenderer getRemoteConfig() {
		return remoteConfig;
	}

	public final ItemLookup getAudioManager() {
		return audioManager;
	}

	public final PlacementManager getPhysicsWorld() {
		return physicsWorld;
	}

	/**
	 * @return true while the ad coordinator takes the back press (an advert on show above the game)
	 */
	public final boolean isPhysicsWorldReady() {
		PlacementManager manager = physicsWorld;
		return manager != null && manager.onBackPressed();
	}

	public final Pane getSceneManager() {
		return sceneManager;
	}

	public final RenderDelegate getRenderContext() {
		return renderContext;
	}

	public final FontCache getFontCache() {
		return fontCache;
	}

	public final Renderer getResourceManager() {
		return resourceManager;
	}

	public final KeyValueHolder getScheduler() {
		return scheduler;
	}

	public final AnalyticsSession getAnalytics() {
		return analytics;
	}

	public final PlatformFactory getFactory() {
		return appFactory;
	}

	public final CommandLineOptions getDeviceSettings() {
		return deviceProfile;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	/**
	 * The scene manager registers modal layers when it supports it; null otherwise.
	 */
	public final ModalRegistry getModalRegistry() {
		Pane pane = sceneManager;
		return pane instanceof ModalRegistry ? (ModalRegistry) pane : null;
	}

	/**
	 * Sets the given bits; bit 2 asks for the next frame to be drawn and is cleared by tickFrame.
	 */
	public final void markDirty(int mask) {
		set(mask);
	}

	/**
	 * Passes the new viewport to every registered listener.
	 */
	public final void notifyViewportChanged(Rect2D viewport) {
		for (int i = 0, size = listeners.size(); i < size; i++) {
			((ClipSink) listeners.get(i)).setClipRect(viewport.left, viewport.top, viewport.width,
				viewport.height);
		}
	}

	/**
	 * Reports a screen view to the analytics session, if there is one.
	 */
	public final void logEvent(String name) {
		AnalyticsSession session = analytics;
		if (session != null) {
			session.trackScreen(name);
		}
	}

	/**
	 * @return the frame duration at the current frame rate, in ms
	 */
	public final int getTargetFrameMs() {
		return 1000 / currentFrameRate;
	}

	/**
	 * @return the time the last frame spent ticking the subsystems, in ms
	 */
	public final int getUpdateTimeMs() {
		return updateTimeMs;
	}

	/**
	 * @return the time the last frame took from its start to the end of drawing, in ms
	 */
	public final int getStepDurationMs() {
		return stepDurationMs;
	}

	public final int getCurrentFrameRate() {
		return currentFrameRate;
	}

	public final int getFrameRate() {
		return targetFrameRate;
	}

	public final int getFrameCount() {
		return frameCount;
	}

	/**
	 * @return the average frame duration since the start, in ms, or 0 before the first frame
	 */
	public final int getAverageFrameMs() {
		return frameCount == 0 ? 0 : (int) (totalFrameTimeMs / frameCount);
	}

	/**
	 * Time since the application was last stopped, taken from the analytics record. Returns
	 * Integer.MIN_VALUE when no stop time is known.
	 */
	public final int getTimeSinceLastStop() {
		AnalyticsSession session = analytics;
		if (session == null) {
			return Integer.MIN_VALUE;
		}
		long lastStop = session.getPropertyBag().getLongOr("AppStopTimeLast", Long.MIN_VALUE);
		if (lastStop == Long.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		long elapsed = System.currentTimeMillis() - lastStop;
		return elapsed > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) elapsed;
	}

	/**
	 * Runs one frame: ticks the input, the controller and the other subsystems with the time
	 * since the previous frame, draws through the render delegate's handle and then sleeps for
	 * the rest of the frame time (at least minSleepMs). Does nothing while suspended or halted,
	 * or when called again from inside a frame.
	 */
	public final void tickFrame() {
		if (dispatchingFrame || state != 0 || controller == null) {
			return;
		}
		dispatchingFrame = true;
		try {
			long start = System.currentTimeMillis();
			int elapsed = (frameStartTime == Long.MIN_VALUE) ? 0 : (int) (start - frameStartTime);
			frameStartTime = start;

			updateSubsystems(elapsed);
			long updated = System.currentTimeMillis();
			updateTimeMs = (int) (updated - start);

			Component handle = renderContext.getHandle();
			if (handle != null && renderContext.isRunning()) {
				handle.prepare();
			}
			clear(2);
			long end = System.currentTimeMillis();
			stepDurationMs = (int) (end - start);
			totalFrameTimeMs += stepDurationMs;
			frameCount++;
			adjustFrameRate(stepDurationMs);
			lastFrameEnd = end;
		} finally {
			dispatchingFrame = false;
		}
		sleepRestOfFrame();
	}

	/**
	 * Ticks every subsystem with the elapsed time: input first, so the controller sees this
	 * frame's events, then the controller, sound, accounts, purchases and ads.
	 */
	protected void updateSubsystems(int elapsed) {
		inputManager.onIntValue(elapsed);
		controller.onIntValue(elapsed);
		if (soundMixer != null) {
			soundMixer.onIntValue(elapsed);
		}
		accounts.onIntValue(elapsed);
		if (inputSystem != null) {
			inputSystem.onIntValue(elapsed);
		}
		if (physicsWorld != null) {
			physicsWorld.onIntValue(elapsed);
		}
		renderContext.onTick();
	}

	/**
	 * Records whether the frame was late. With FRAME_RATE_VARIABLE, once the history is full the
	 * rate drops by one when more than half of the frames were late and climbs back by one, up to
	 * the controller's FRAME_RATE and FRAME_RATE_MAX, when none was.
	 */
	private void adjustFrameRate(int frameMs) {
		boolean late = frameMs > getTargetFrameMs();
		frameHistory.add(late);
		if (!frameRateVariable) {
			return;
		}
		framesSinceAdjust++;
		if (framesSinceAdjust < frameHistory.capacity()) {
			return;
		}
		framesSinceAdjust = 0;
		int lateFrames = frameHistory.countSet();
		int maxRate = Math.min(targetFrameRate, settings.getInt("FRAME_RATE_MAX"));
		if (lateFrames * 2 > frameHistory.size() && currentFrameRate > 1) {
			currentFrameRate--;
		} else if (lateFrames == 0 && currentFrameRate < maxRate) {
			currentFrameRate++;
		}
		frameHistory.clear();
	}

	private void sleepRestOfFrame() {
		long sleepMs = Math.max(minSleepMs, getTargetFrameMs() - stepDurationMs);
		if (sleepMs <= 0) {
			return;
		}
		try {
			Thread.sleep(sleepMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Resumes after a stop: input, sound, accounts, purchases, ads and the render delegate restart
	 * and the controller's top scene resumes. Clears the pause bit.
	 */
	public void onResume() {
		state = 0;
		// The frame after a pause measures no elapsed time.
		frameStartTime = Long.MIN_VALUE;
		clear(1);
		inputManager.onResume();
		if (soundMixer != null) {
			soundMixer.start();
		}
		accounts.resumeAll();
		if (inputSystem != null) {
			inputSystem.onResume();
		}
		if (physicsWorld != null) {
			physicsWorld.onResume();
		}
		if (analytics != null) {
			analytics.startSession();
		}
		renderContext.start();
		controller.restartScene();
	}

	/**
	 * Stops the application when it leaves the screen: pauses first, then stops input, sound,
	 * purchases, ads and the render delegate, and saves the current page.
	 */
	public void onStop() {
		if (!containsAny(1)) {
			onPause();
		}
		controller.stopScene();
		inputManager.onPause();
		if (soundMixer != null) {
			soundMixer.stop();
		}
		if (inputSystem != null) {
			inputSystem.onStop();
		}
		if (physicsWorld != null) {
			physicsWorld.onPause();
		}
		if (analytics != null) {
			analytics.endSession();
		}
		renderContext.stop();
		SaveData page = controller.getCurrentPage();
		if (page != null) {
			page.save();
		}
	}

	/**
	 * The view was hidden or lost focus: frames stop until {@link #release()}.
	 */
	@Override
	public void reset() {
		if (state == 0) {
			state = 1;
			onPause();
		}
	}

	/**
	 * The view is shown again: a suspended engine resumes. A halted one stays halted.
	 */
	@Override
	public void release() {
		if (state == 1) {
			onResume();
		}
	}

	/**
	 * Stops the engine for good; no frame runs afterwards.
	 */
	public void halt() {
		if (state != 2) {
			if (state == 0 || state == 1) {
				onStop();
			}
			state = 2;
		}
	}

	/**
	 * Halts, then destroys the controller and the subsystems in the reverse order of their
	 * creation, and finally lets the factory shut down.
	 */
	@Override
	public void destroy() {
		halt();
		controller.destroy();
		if (physicsWorld != null) {
			physicsWorld.destroy();
		}
		if (inputSystem != null) {
			inputSystem.destroy();
		}
		if (audioManager != null) {
			audioManager.destroy();
		}
		accounts.destroy();
		if (analytics != null) {
			analytics.destroy();
		}
		renderContext.destroy();
		if (soundMixer != null) {
			soundMixer.destroy();
		}
		inputManager.destroy();
		appFactory.shutdown();
	}
}
