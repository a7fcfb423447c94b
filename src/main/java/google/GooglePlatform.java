/*
 * A social view registered under the GOOGLE name that adds a title text id and two button subtypes
 * to its settings and resolves no URIs.
 */
package google;

import ads.config.AppEngine;
import app.account.AbstractSocialView;
import app.property.PropertyBag;

public abstract class GooglePlatform extends AbstractSocialView {
	public GooglePlatform(AppEngine session) {
		super(session, "GOOGLE");
	}

	@Override
	protected void initSettings(PropertyBag s) {
		// Parent settings go in first, so these three entries override any parent entries with the
		// same keys.
		super.initSettings(s);
		int titleId = 1935894383;
		s.setInt("TEXTID_TITLE", titleId);
		s.setInt("BUTTON_SUBTYPE_SIGNIN", 70);
		s.setInt("BUTTON_SUBTYPE_SETTINGS", 71);
	}
	
	@Override
	protected String resolveUri(String name) {
		// Always null, for any name.
		return null;
	}
	
	@Override
	protected String mobileUri(String url) {
		// Always null, for any url.
		return null;
	}
}
