package ads.mediation;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.loader.GameScene;
import ads.placement.AdInstance;
import ads.placement.AdMobProvider;
import ads.placement.AdNode;
import ads.placement.AdTypes;
import ads.placement.AdUnitConfig;
import ads.placement.StandardPlacement;

/**
 * A placement that shows the full-screen adverts of one outside ad network. Each unit config of a
 * full-screen type (1610 rewarded video, 1611 and 1612 interstitial) becomes an AdAttempt. The
 * network loads an attempt's advert for a location named after the screen that asked for it and
 * shows it when the attempt is put into a screen; its reports find the attempt by type or, for
 * interstitials, by location.
 */
public abstract class AdAdapter extends StandardPlacement {
    /** The location of the last screen entered that has one; null before the first. */
    private String screenPlacement;

    /**
     * The adapter is named after its network, the ad partner that the privacy text lists:
     * ChartboostAdapter is "Chartboost".
     */
    public AdAdapter(AppEngine engine) {
        super(null, new AdMobProvider(engine));
        String name = getClass().getSimpleName();
        setName(name.endsWith("Adapter") ? name.substring(0, name.length() - 7) : name);
    }

    /**
     * Configs of other types give no attempt.
     */
    @Override
    protected AdInstance createAd(AdUnitConfig config) {
        int type = config.getId();
        if (!AdTypes.isFullScreen(type)) {
            return null;
        }
        return new AdAttempt(this, type, config.getType(), config.getSampleRate());
    }

    /**
     * Asks the network to load an advert of the type for the location.
     */
    protected abstract void cacheAd(int type, String placement);

    /**
     * The network's location for a screen, given by its layer code (-1 for a request that no
     * screen made) and the layer's second value; null when the network names none.
     */
    protected abstract String getPlacementName(int slot, int mode);

    /**
     * Shows the advert loaded for the attempt whose node was put into a screen.
     */
    protected abstract void showAd(AdNode context);

    /**
     * The location of the screen the player last entered, for an advert asked for on its behalf;
     * the location of a request with no screen before any screen has one.
     */
    protected final String getScreenPlacement() {
        return (screenPlacement != null) ? screenPlacement : getPlacementName(-1, 0);
    }

    /**
     * Entering a screen with a location of its own makes that the screen placement.
     */
    @Override
    protected void notifyAds(AppScreen screen, IntPairSet values) {
        super.notifyAds(screen, values);
        GameScene layer = screen.getCurrentLayer();
        String name = getPlacementName(layer.first(), layer.second());
        if (name != null) {
            screenPlacement = name;
        }
    }

    /**
     * The interstitial attempt that the network's report on a location is about: of those loaded
     * for the location, one that is loading or on show, else the first; null when none is.
     */
    protected final AdAttempt getInterstitialAttempt(String placement) {
        AdAttempt found = null;
        for (int i = 0, size = ads.size(); i < size; i++) {
            AdAttempt attempt = (AdAttempt) ads.get(i);
            if (attempt.first() != 1610 && attempt.isAt(placement)) {
                if (attempt.isPending()) {
                    return attempt;
                }
                if (found == null) {
                    found = attempt;
                }
            }
        }
        return found;
    }

    /**
     * The Activity was stopped: the adapter pauses, as the engine's placements do.
     */
    public void onStop() {
        onPause();
    }

    /**
     * The back key closes no advert here; it is taken while one of this adapter's adverts is on
     * show, so the screen under it stays.
     */
    public boolean onBackPressed() {
        return hasActiveAds();
    }
}
