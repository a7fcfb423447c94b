/*
 * Social view for twitter. It stores fixed integer settings, returns false for reset, poll and
 * target calls without acting, and rewrites twitter.com links into an app URI or a mobile form.
 */
package app.site;

import ads.request.NamedTarget;

import app.account.AbstractSocialView;

import ads.config.AppEngine;

import app.property.PropertyBag;

import uri.UriBuilder;

public class TwitterHandler extends AbstractSocialView {

	public TwitterHandler(AppEngine engine) {
		super(engine, "TWITTER");
	}

	@Override
	protected void initSettings(PropertyBag settings) {
		super.initSettings(settings);

		settings.setInt("TEXTID_TITLE", 1935897719);

		settings.setInt("TEXTID_URI_HOME", 1953982576);
		settings.setInt("TEXTID_HOME", 1953982063);
		settings.setInt("BUTTON_SUBTYPE_HOME", 69);

	}

	@Override
	protected boolean resetState() {
		return false;
	}

	@Override
	protected boolean doPoll() {
		return false;
	}

	@Override
	protected boolean applyTarget(NamedTarget actor, String username, int reason) {
		return false;
	}

	@Override
	protected final String resolveUri(String value) {
		int index = value.indexOf("twitter.com");
		if(index == -1) {
			return null;
		}

		// This skips the 11 characters of twitter.com, and the next check skips one separator. A
		// value ending in twitter.com/abc yields build("twitter", "user?screen_name=abc"). Nothing
		// after the separator returns null.
		index += 11;

		if(index + 1 >= value.length()) {
			return null;
		}

		return UriBuilder.build("twitter", "user?screen_name=" + value.substring(index + 1));
	}

	@Override
	protected final String mobileUri(String value) {
		int index = value.indexOf("www");
		if(index == -1) {
			return null;
		}
		return value.substring(0, index) + "mobile" + value.substring(index + 3);
	}

}
