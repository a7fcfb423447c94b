/*
 * Holds a placement's AdInstances: builds them from configs through createAd, finds them by type,
 * chooses a request with pickAd and forwards lifecycle events to them. The constructor registers
 * the placement with its controller. Ads move on and off the readyAds list through their own
 * callbacks. Format ids come from a static counter shared by every caller of nextFormatId, so each
 * call returns a new value.
 */
package ads.placement;

import ads.collections.IntPairSet;
import ads.collections.PairArrayFactory;
import ads.collections.PairSupport;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.util.ObjectBlockList;
import ads.view.Element;
import app.resource.LoadObserver;
import app.resource.ResourceBank;
import app.resource.ResourceUtil;

public abstract class AdPlacement extends Element implements LoadObserver {
    /**
     * Each id comes from the shared counter, so declaration order fixes the values, and the ids
     * handed out later (entry ids, placement ids) never equal a format.
     */
    public static final int REWARDED_VIDEO_FORMAT = nextFormatId();
    public static final int INTERSTITIAL_VIDEO_FORMAT = nextFormatId();
    public static final int INTERSTITIAL_FORMAT = nextFormatId();
    public static final int BANNER_FORMAT = nextFormatId();

    /** No initializer: one would reset the counter after the formats above took 0 to 3. */
    private static int nextFormatId;

    /**
     * Set only through the package-private setManager. Until then notifyListener does nothing.
     */
    private PlacementManager manager;
    private int placementId = -1;
    private final AdObjectFactory controller;

    protected ObjectBlockList ads = new ObjectBlockList(4, 8, PairArrayFactory.getInstance());
    /**
     * Additions and removals lock on the list itself, since ad callbacks change it.
     */
    protected ObjectBlockList readyAds = new ObjectBlockList(2, 4, PairArrayFactory.getInstance());
    private int flags = 0;

    /**
     * Registration happens inside the constructor, before any subclass constructor body runs.
     */
    public AdPlacement(String placementKey, AdObjectFactory controller) {
        super(1600);
        setName(placementKey);
        this.controller = controller;
        controller.registerPlacement(this);
    }

    public static int nextFormatId() {
        // Returns the current value, then increments it, so consecutive calls give consecutive
        // ids.
        return nextFormatId++;
    }

    void setManager(PlacementManager manager) {
        this.manager = manager;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void enableLoading() {
        set(256);
    }

    public void onStart() {
    }

    @Override
    public final void onLoadObserved(ResourceBank bank, AppScreen layer) {
        // A fresh request set is built on every call. The controller prepares it before the bank
        // is dispatched to the ads.
        IntPairSet requests = new IntPairSet(16, 16);
        controller.prepare(bank, requests);

        ResourceUtil.dispatchAll(bank, ads, layer);
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        controller.onBankChanged(bank);
        ResourceUtil.visitChildren(bank, ads);
    }

    protected boolean showAd(AppScreen screen, AdNode context) {
        // An ad of the context's type must be registered, since getAd's result is used without a
        // null check.
        return getAd(context.getPair().first()).loadInto(screen, context);
    }

    protected void addAd(AdInstance ad) {
        ads.add(ad);
        // Starting at state 1 makes the first pickAd call onRequest on the ad.
        ad.setState(1);
    }

    public void addReadyAd(AdInstance ad) {
        synchronized (readyAds) {
            readyAds.add(ad);
        }
    }

    protected void notifyAds(AppScreen screen, IntPairSet values) {
        for (int i = 0, size = ads.size(); i < size; i++) {
            ((AdInstance) ads.get(i)).onSessionUpdate(screen, values);
        }
    }

    @Override
    public void destroy() {
        destroyAds();
    }

    protected abstract AdInstance createAd(AdUnitConfig config);

    public void destroyAds() {
        for (int i = 0, size = ads.size(); i < size; i++) {
            ((AdInstance) ads.get(i)).destroy();
        }
    }

    protected final AdInstance getAd(int adType) {
        // The search uses the (adType, 0) pair each AdInstance reports.
        int index = PairSupport.indexOfMatch(ads, true, adType, 0);

        if (index == -1) {
            return null;
        } else {
            return (AdInstance) ads.get(index);
        }
    }

    /**
     * With no ad, the outputs are weight -1 and price Float.MAX_VALUE and the result is null. With
     * an ad at state 1, onRequest runs first, and in the base class the ad then sits at 2, giving
     * weight 0, price 0 and null. Only at state 0 are the outputs preset to -1 and MAX, filled by
     * createRequest, and the entry returned.
     */
    protected final AdEntry pickAd(AdRequest info, int[] winnerOut, float[] priceOut) {
        AdInstance ad = getAd(info.adType);
        AdEntry request = null;
        int weight = -1;
        float price = Float.MAX_VALUE;

        if (ad != null) {
            if (ad.getStateFor(info) == 1) {
                ad.onRequest(info);
            }

            if (ad.getStateFor(info) == 0) {
                winnerOut[0] = -1;
                priceOut[0] = Float.MAX_VALUE;

                request = ad.createRequest(info, winnerOut, priceOut);
                weight = winnerOut[0];
                price = priceOut[0];
            } else {
                price = 0.0F;
                weight = 0;
            }
        }

        winnerOut[0] = weight;
        priceOut[0] = price;
        return request;
    }

    public final AdObjectFactory getController() {
        return controller;
    }

    public final int getPlacementId() {
        return placementId;
    }

    protected final PlacementManager getParentManager() {
        return manager;
    }

    /**
     * -1 maps to INVALID, the declared formats and codes 1610 to 1613 map to their names, and any
     * other value maps to UNKNOWN.
     */
    public String formatName(int format) {
        if (format == -1) {
            return "INVALID";
        }

        if (format == REWARDED_VIDEO_FORMAT) {
            return "REWARDED_VIDEO";
        } else if (format == INTERSTITIAL_VIDEO_FORMAT) {
            return "INTERSTITIAL_VIDEO";
        } else if (format == INTERSTITIAL_FORMAT) {
            return "INTERSTITIAL";
        } else if (format == BANNER_FORMAT) {
            return "BANNER";
        }

        switch (format) {
            case 1610:
                return "REWARDED_VIDEO";
            case 1611:
                return "INTERSTITIAL_VIDEO";
            case 1612:
                return "INTERSTITIAL";
            case 1613:
                return "BANNER";
            default:
                return "UNKNOWN";
        }
    }

    protected final AppEngine getSettings() {
        return controller.getContext();
    }

    public final int getFlags() {
        return flags;
    }

    protected void loadAds(AdUnitConfig[] configs) {
        for (int i = 0; i < configs.length; i++) {
            // A null from createAd is skipped rather than added.
            AdInstance ad = createAd(configs[i]);

            if (ad != null) {
                addAd(ad);
            }
        }
    }

    protected void onInit() {
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public final boolean hasReadyAds() {
        return readyAds.size() > 0;
    }

    /**
     * Any ad whose phase is not 2 counts as active.
     */
    protected final boolean hasActiveAds() {
        for (int i = 0, size = ads.size(); i < size; i++) {
            if (((AdInstance) ads.get(i)).getPhase() != 2) {
                return true;
            }
        }

        return false;
    }

    protected void notifyListener(AdInstance ad, boolean listener) {
        PlacementManager manager = this.manager;

        if (manager != null) {
            manager.notifyAdChanged(this, ad, listener);
        }
    }

    @Override
    public void onIntValue(int value) {
    }

    public void onPause() {
    }

    public boolean isRewarded() {
        return false;
    }

    protected boolean removeAd(AppScreen screen, AdNode context) {
        // As with showAd, an ad for the context's type must exist.
        return getAd(context.getPair().first()).releaseAd(screen, context);
    }

    public void removeReadyAd(AdInstance ad) {
        synchronized (readyAds) {
            readyAds.remove(ad);
        }
    }

    public void onResume() {
    }

}
