/*
 * Abstract ad placement registered under the "AdMob" name, wrapping an AdMobProvider built from
 * the engine and keeping a fixed ad unit id.
 */
package app.ads;

import ads.config.AppEngine;
import ads.placement.AdMobProvider;
import ads.placement.StandardPlacement;

public abstract class AdMobAdapter2 extends StandardPlacement
{

    public AdMobAdapter2(AppEngine appengine, String s)
    {
        super("AdMob", new AdMobProvider(appengine));
        adUnitId = s;
        set(576);
    }

    private final String adUnitId;
}
