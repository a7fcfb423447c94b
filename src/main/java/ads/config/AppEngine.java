package ads.config;

import app.scene.MenuScreen;

import app.geom3d.Rect2D;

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

import ads.placement.PhysicsWorld;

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
import log.LogSink;
import log.ConsoleLogger;

import ads.render.WordFlags;

/**
 * Base application engine. Creates and wires the subsystems supplied by the
 * {@link AdContext} and the subclass, drives the frame loop and forwards the
 * lifecycle events (stop, resume, suspend, halt, destroy) to the subsystems.
 *
 * @see Disposable
 * @see Renderable
 * @see StringAcceptor
 */
public abstract class AppEngine extends WordFlags
implements Renderable, StringAcceptor, Disposable
{
	private AdAttempt controller;

	private DirectBufferAllocator platform;

	private Pane sceneManager;

	private InputManager graphicsLayer;

	private ResourceBank taskQueue;

	private LocalizedResources profiler;

	private SoundMixer adManager;

	private FontCache displayRenderer;

	private UiScene screen;

	private PhysicsFactory inputHandler;

	private Element audioManager;

	private PhysicsWorld physicsWorld;

	private PurchaseManager inputSystem;

	private AnalyticsSession analytics;

	private AccountGroup soundEngine;

	private Renderer resourceManager;

	private AbstractRenderer remoteConfig;

	private KeyValueHolder scheduler = new KeyValueHolder();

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

	private AdController deviceProfile;
	private AdContext appFactory;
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
	public AppEngine(AdContext context) {
		this(context, new AdController());
	}

	/**
	 * Constructs a new AppEngine with the specified context and device settings.
	 *
	 * <p>This constructor initializes the logging system and all subsystems.
	 *
	 * @param context The context providing the subsystems
	 * @param deviceSettings AdController containing device-specific configuration
	 */
	public AppEngine(AdContext context, AdController deviceSettings) {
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
			controller.getConfig().getBoolean("STEREO_3D_ENABLED") ?
				4 : 0;
		renderContext.attach(this, graphicsLayer, stereoFlags);
		// Flag 128 on the target drops the minimum sleep from its default of 2 ms to 0.
		if (renderContext.getTarget().hasFlags(128)) {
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
	 * Pauses the sound engine and the controller and sets flag 1.
	 */
	public void onPause() {
		soundEngine.start();
		controller.pause();
		setFlags(1);
	}

	public final InputManager getGraphicsLayer() {
		return graphicsLayer;
	}

	public final SoundMixer getAdManager() {
		return adManager;
	}

	public final PhysicsFactory getInputHandler() {
		return inputHandler;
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

	public final AccountGroup getSoundEngine() {
		return soundEngine;
	}

	/**
	 * Forwards the coordinates to the controller, if any.
	 *
	 * @param x The x-coordinate
	 * @param y The y-coordinate
	 */
	@Override
	public final void onPointer(int x, int y) {
		// The field is read into a local once, so the check and the call use the same controller.
		AdAttempt current = controller;
		if (current != null) {
			current.onPointer(x, y);
		}
	}

	public final UiScene getScreen() {
		return screen;
	}

	/**
	 * Initializes all application subsystems in order.
	 *
	 * @param context The context providing factory methods
	 * @param deviceSettings AdController containing platform-specific configuration
	 */
	protected void initSubsystems(AdContext context,
			AdController deviceSettings)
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
		sceneManager = context.createPane();
		// Create the graphics layer
		graphicsLayer = createGraphicsLayer();
		graphicsLayer.initTimer();
		graphicsLayer.setDisplay(sceneManager);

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

		adManager = context.createSoundMixer(this);
		// The sound mixer is optional; every later use in this class checks it for null first.
		if (adManager != null) {
			taskQueue.addLoader(adManager.getEngine());
		}
		resourceManager = context.createRenderer(this);
		// The renderer is used without a null check, so the context must always supply one.
		taskQueue.addLoader(resourceManager.getLoader());

		// The renderer is the default render delegate; applyStereoSettings attaches whichever
		// delegate is left here once initSubsystems ends.
		renderContext = resourceManager;

		// The remote config, if any, replaces the render delegate
		remoteConfig = context.createRemoteConfig(this);
		if (remoteConfig != null) {
			renderContext = remoteConfig;
		}

		analytics = context.createAnalytics(taskQueue);
		if (analytics != null) {
			taskQueue.setGeneration(1, deviceId +
				analytics.getPropertyBag().getLong("AppStartTimeFirst"));
		}

		// This has to follow the remote config lookup, otherwise remoteConfigFlag would always
		// report 0.
		displayRenderer = createDisplayRenderer(this, remoteConfigFlag());
		taskQueue.addLoader(displayRenderer);
		// The display renderer is registered before the localized resources, which are then given
		// it as a listener.
		profiler = new LocalizedResources(taskQueue);
		profiler.addListener(displayRenderer);
		taskQueue.addLoader(profiler);

		soundEngine = createSoundEngine(this);
		// The sound engine is used without a null check here and in onPause, so createSoundEngine
		// must return an instance.
		soundEngine.loadAccounts(context, this);
		taskQueue.addLoader(new SpriteDecoder(taskQueue));

		inputHandler = context.createPhysicsFactory();

		AbstractWidget.setRenderer(screen =
			context.createScreen(this));
		// If the scene is a loader
		if (screen != null && screen instanceof ResourceLoader) {
			taskQueue.addLoader((ResourceLoader) screen);
		}

		audioManager = context.createElement();
		if (audioManager != null) {
			// The element is initialized with the localized resources, so this has to follow their
			// creation.
			audioManager.init(profiler, context.getElementData());
		}

		inputSystem = context.createPurchaseManager(this);
		if (inputSystem != null) {
			inputSystem.start();
		}

		physicsWorld = context.createPhysicsWorld(this);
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
		context.setUp(this);

		// The controller is null until this line, so render and onPointer drop any calls that
		// arrive before it.
		controller = appFactory.createController(this);
		controller.start();

		// Default the frame rate
		currentFrameRate = targetFrameRate =
			controller.getConfig().
				getInt("FRAME_RATE");

		// Cache the value for quicker access
		frameRateVariable = getSettings()
			.getBoolean("FRAME_RATE_VARIABLE");

		graphicsLayer.refresh();
		if (adManager != null) {
			adManager.pause();
		}
		if (physicsWorld != null) {
			physicsWorld.start();
		}
		setFlags(32);
		setFlags(64);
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
		AdAttempt current = controller;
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
	public abstract FontCache createDisplayRenderer(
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

	public abstract void u3Guard_unused();
}
