/*
 * Social view for the "FACEBOOK" source that turns profile URLs into "fb" profile URIs and into
 * mobile URLs. It also stores fixed numeric text ids and a button subtype in its settings. The
 * apply, reset and poll hooks do nothing and return false.
 */
package app.social2;

import ads.request.NamedTarget;
import ads.config.AppEngine;
import app.account.AbstractSocialView;
import app.property.PropertyBag;

public class FacebookSource extends AbstractSocialView {
    public FacebookSource(AppEngine appEngine) {
        super(appEngine, "FACEBOOK");
    }

    @Override // app.account.AbstractSocialView
    protected boolean applyTarget(NamedTarget namedTarget, String str, int i) {
        return false;
    }

    @Override // app.account.AbstractSocialView
    protected boolean resetState() {
        return false;
    }

    @Override // app.account.AbstractSocialView
    protected boolean doPoll() {
        return false;
    }

    @Override // app.account.AbstractSocialView
    protected String resolveUri(String str) {
        // 47 is the character code of '/'. A string with no slash yields null, a name after the
        // last slash such as ".../someuser" becomes "profile/someuser", and a trailing slash gives
        // "profile/".
        int iLastIndexOf = str.lastIndexOf(47);
        if (iLastIndexOf == -1) {
            return null;
        }
        return uri.UriBuilder.build("fb", "profile/" + str.substring(iLastIndexOf + 1));
    }

    // Replaces the "www" host part with the mobile "m" host.
    @Override // app.account.AbstractSocialView
    protected String mobileUri(String str) {
        // Only the first "www" is replaced, and input without "www" yields null.
        int iIndexOf = str.indexOf("www");
        if (iIndexOf == -1) {
            return null;
        }
        return str.substring(0, iIndexOf) + "m" + str.substring(iIndexOf + 3);
    }

    @Override // app.account.AbstractSocialView
    protected void initSettings(PropertyBag propertyBag) {
        // The superclass settings are filled first, and this source's entries are set after them.
        super.initSettings(propertyBag);
        propertyBag.setInt("TEXTID_TITLE", 1935894113);
        propertyBag.setInt("TEXTID_URI_HOME", 1717725296);
        propertyBag.setInt("TEXTID_HOME", 1717726313);
        propertyBag.setInt("BUTTON_SUBTYPE_HOME", 67);
    }
}
