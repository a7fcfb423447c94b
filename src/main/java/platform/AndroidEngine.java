package platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Locale;

import ads.config.AppEngine;
import ads.config.CommandLineOptions;
import ads.config.ItemLookup;
import ads.config.PlatformFactory;
import ads.host.TrackingHost;

import app.account.AccountGroup;
import app.share.AndroidShareTarget;
import app.buffer.DirectBufferAllocator;
import app.input.InputManager;
import app.math.MathBackend;
import app.math2.MathFunctions;
import app.property.PropertyBag;
import app.resource.AsyncResourceBank;
import app.resource.DefaultResourceLoader;
import app.resource.ResourceBank;
import app.resource2.NativeResourceLoader;
import app.text.AssetFontFactory;

import input.AndroidInputHandler;

import log.ConsoleLogger;
import log.Logger;

import text.layout.FontCache;

/**
 * The engine on Android. Its factory is the Activity, which the hooks reach through
 * {@link #getFactory()}: they run inside the AppEngine constructor, before this class's own
 * fields exist. Frames come from the GL thread of the game's view; the engine finishes the
 * Activity when the game asks to exit.
 */
public class AndroidEngine extends AppEngine implements BillingHost, TrackingHost {

	public AndroidEngine(PlatformFactory activity) {
		super(activity);
	}

	@Override
	public final Activity getActivity() {
		return (Activity) getFactory();
	}

	/** True while the engine runs (neither suspended nor halted). */
	@Override
	public boolean isDrawRequested() {
		return state == 0;
	}

	@Override
	public ItemLookup getItemLookup() {
		return getAudioManager();
	}

	/** Called before the factory is known: log lines go to standard output (logcat on a device). */
	@Override
	protected Logger createLogSink() {
		return new ConsoleLogger();
	}

	/** DEVICE_ID is the device's Android id; other keys are read from the manifest's meta-data. */
	@Override
	protected String lookupKey(String key) {
		Activity activity = getActivity();
		if (key.equals("DEVICE_ID")) {
			return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		try {
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The command line's settings, then what the device tells: the application's name and
	 * version, the platform, ratings of the processor (its number of cores) and of the memory
	 * (the heap class, one point per 64 MB), the device's locale and whether it is a TV.
	 */
	@Override
	protected void loadDeviceSettings(PropertyBag settings, CommandLineOptions deviceSettings) {
		settings.copyFrom(deviceSettings);
		Activity activity = getActivity();
		PackageManager pm = activity.getPackageManager();
		settings.setString("APP_NAME", activity.getApplicationInfo().loadLabel(pm).toString());
		settings.setString("PLATFORM", "Android");
		String version = "";
		try {
			version = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the version stays empty
		}
		settings.setString("APP_VERSION", version);
		settings.setInt("CPU_RATING", Runtime.getRuntime().availableProcessors());
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		settings.setInt("MEMORY_RATING", Math.max(1, am.getMemoryClass() / 64));
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		settings.setString("DEVICE_LOCALE", locale.getLanguage()
				+ (country.length() == 0 ? "" : "-" + country.toLowerCase(Locale.ROOT)));
		settings.setBoolean("PLATFORM_IS_MOBILE", true);
		UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
		settings.setBoolean("PLATFORM_IS_TV",
				uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
	}

	@Override
	protected DirectBufferAllocator createPlatformServices() {
		return new NativeOrderAllocator();
	}

	@Override
	protected InputManager createInputManager() {
		return new AndroidInputHandler(this, getActivity());
	}

	@Override
	protected MathBackend createPlatformBridge() {
		return new MathFunctions();
	}

	@Override
	protected DefaultResourceLoader createTaskHandler() {
		return new NativeResourceLoader(getActivity());
	}

	@Override
	protected ResourceBank createTaskQueue() {
		return new AsyncResourceBank();
	}

	@Override
	protected AccountGroup createAccounts(AppEngine engine) {
		return new AccountGroup(engine, new AndroidShareTarget(getActivity()));
	}

	@Override
	public FontCache createFontCache(AppEngine engine, int remoteConfigEnabled) {
		return new AssetFontFactory(engine, remoteConfigEnabled, getActivity());
	}

	@Override
	public void openLink(String uri) {
		Activity activity = getActivity();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	@Override
	public void setTitle(final String title) {
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setTitle(title);
			}
		});
	}

	/** True when some installed application opens the URI. */
	@Override
	public boolean isValidUri(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return intent.resolveActivity(getActivity().getPackageManager()) != null;
	}

	/** The game asked to leave: the Activity finishes. */
	@Override
	public void requestExit() {
		super.requestExit();
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
