package app.share;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.social2.FacebookSource;

import ads.config.AppEngine;

/**
 * Extension of {@link FacebookSource} that rewrites URLs so they open
 * in the Facebook application when a recent enough version is installed.
 */
public class FacebookUrlHandler extends FacebookSource {

	private final Activity activity;

	public FacebookUrlHandler(AppEngine appEngine, Activity activity) {
		super(appEngine);
		this.activity = activity;
	}
	
	/**
	 * Construct a URL that launches Facebook.
	 * @param originalURL URL to open
	 * @param activity activity used to query the package manager
	 * @return new URL, or {@code null} if the Facebook application is not installed or too old
	 */
	public static String buildFacebookUrl(String originalURL, Activity activity) {
		try {
			// getPackageInfo throws NameNotFoundException when the app is absent; that case falls
			// through to null.
			PackageInfo info = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			// Versions below this code get no rewrite and keep the normal handling.
			if (info.versionCode >= 3002850) {
				// originalURL is appended to href as given, with no encoding.
				return "fb://facewebmodal/f?href=" + originalURL;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return null;
	}

	@Override
	protected String resolveUri(String originalURL) {
		String newURI = buildFacebookUrl(originalURL, activity);
		// A null result falls back to the base resolution.
		return newURI == null ? super.resolveUri(originalURL) : newURI;
	}


}
