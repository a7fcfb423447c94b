package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import ads.config.AppEngine;
import ads.config.ItemLookup;
import ads.config.PlatformFactory;
import ads.item.Renderer;

import app.account.AbstractSocialView;
import app.analytics.FirebaseTracker;
import app.analytics2.AnalyticsSession;
import app.element.AbstractRenderer;
import app.input.InputManager;
import app.layout.Pane;
import app.resource.ResourceBank;
import app.share.FacebookUrlHandler;
import app.site.TwitterHandler;
import app.slot.SoundMixer;

import audioplayer.AudioFocusBackend;

import canvas.ViewDrawableFactory;

import display.RenderSurface;

import google.PlayGamesPlatform;

import input.AndroidInputHandler;

import platform.AndroidEngine;
import platform.AndroidPane;

import rendering.GlesRenderer;

/**
 * The game's Activity on Android and the factory of its engine's Android subsystems: the pane
 * that holds the game's view, the Canvas presentation layer, the GL renderer, audio, analytics,
 * the store entry and the social accounts. The subclass adds the game's own parts. The Activity
 * builds the engine when it is created, shows its view, passes the lifecycle, the window focus and
 * the Back and volume keys on to it, and finishes when the game asks to exit.
 */
public abstract class GameBase extends Activity implements PlatformFactory {

	/** The store entry of this build: slot 1 of ItemLookup's stores, Google Play. */
	private static final int STORE_SLOT = 1;

	private AppEngine engine;
	private AndroidPane pane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The volume keys that the game does not take set the music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		engine = new AndroidEngine(this);
		// Binding the controller starts its renderer and puts the renderer's view in the pane.
		pane.setHost(engine.getController());
		setContentView(pane.getRootView());
	}

	public final AppEngine getEngine() {
		return engine;
	}

	/** The game's view, or null before the engine exists. */
	private RenderSurface gameSurface() {
		View view = pane == null ? null : pane.getGameView();
		return view instanceof RenderSurface ? (RenderSurface) view : null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		engine.onResume();
		RenderSurface surface = gameSurface();
		if (surface != null) {
			surface.resumeRendering();
		}
	}

	@Override
	protected void onPause() {
		RenderSurface surface = gameSurface();
		if (surface != null) {
			surface.pauseRendering();
		}
		engine.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		engine.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		engine.destroy();
		super.onDestroy();
	}

	/** Without the window's focus (a dialog or the notification shade above it) the game waits. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			engine.release();
		} else {
			engine.reset();
		}
	}

	private static boolean isGameKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
	}

	/** Back and the volume keys go to the game when its view has not taken them. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		InputManager input = engine.getInputManager();
		if (isGameKey(keyCode) && ((AndroidInputHandler) input).handleKeyEvent(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		InputManager input = engine.getInputManager();
		if (isGameKey(keyCode) && ((AndroidInputHandler) input).handleKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public Pane createGraphicsContext() {
		pane = new AndroidPane(this);
		return pane;
	}

	@Override
	public Renderer createPresentationLayer(AppEngine engine) {
		return new ViewDrawableFactory(engine, this);
	}

	@Override
	public AbstractRenderer createStereoManager(AppEngine engine) {
		return new GlesRenderer(engine);
	}

	@Override
	public SoundMixer createAudioManager(AppEngine engine) {
		return new AudioFocusBackend(engine, this);
	}

	@Override
	public AnalyticsSession createEffects(ResourceBank taskQueue) {
		return new FirebaseTracker(taskQueue, this);
	}

	@Override
	public ItemLookup createLoader() {
		return new ItemLookup(STORE_SLOT);
	}

	/** The version code of the installed package, or -1 when the package manager has none. */
	@Override
	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/** The social services of the Android build: Google Play Games, Facebook and Twitter links. */
	@Override
	public AbstractSocialView createAssetLoader(AppEngine engine, String service) {
		if (service.equals("GOOGLE")) {
			return new PlayGamesPlatform(engine, this);
		}
		if (service.equals("FACEBOOK")) {
			return new FacebookUrlHandler(engine, this);
		}
		if (service.equals("TWITTER")) {
			return new TwitterHandler(engine);
		}
		return null;
	}
}
