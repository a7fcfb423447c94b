package ads.placement;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.loader.GameScene;
import ads.mediation.AdAdapter;
import ads.sort.Disposable;
import ads.sort.IntListener;
import ads.util.ObjectBlockList;
import app.resource.LoadObserver;
import app.resource.ResourceBank;

/**
 * The engine's ad coordinator. It holds the placements and the rules. When a screen is drawn it
 * turns each (adType, state) pair the screen asks for into a request, lets every placement that
 * the rules accept bid for it, shows the best bid in the screen and applies the outcome to the
 * rules. A screen's ads are released again before its next request and when it is left.
 */
public class PlacementManager implements PhysicsWorld, PlacementInfo, LoadObserver, IntListener, Disposable {
    private final AppEngine engine;
    private final ObjectBlockList placements = new ObjectBlockList(2, 4);
    private final ObjectBlockList rules = new ObjectBlockList(4, 8);
    private final ObjectBlockList callbacks = new ObjectBlockList(2, 4);
    /** Screens, placements and contexts of the ads on show, one triple per ad. */
    private final ObjectBlockList shown = new ObjectBlockList(4, 8);
    private AppScreen activeScreen;
    private IntPairSet activeKeys;
    /** The (adType, state) pairs of the game's ad set, asked for on every screen. */
    private IntPairSet adKeys;
    private boolean started;

    public PlacementManager(AppEngine engine) {
        this.engine = engine;
    }

    public final AppEngine getAppEngine() {
        return engine;
    }

    public void addPlacement(AdPlacement placement) {
        if (!placements.contains(placement)) {
            placement.setManager(this);
            placements.add(placement);
            if (started) {
                placement.onInit();
                placement.onStart();
            }
        }
    }

    public final int getPlacementCount() {
        return placements.size();
    }

    public final AdPlacement getPlacement(int index) {
        return (AdPlacement) placements.get(index);
    }

    /**
     * Rules are consulted in the order they were added.
     */
    public void addRule(AdRule rule) {
        rules.add(rule);
    }

    /**
     * The game's ad set, the one its placements were made for: each screen asks for these pairs
     * besides those its layers carry, and the rules decide on which screens they are shown.
     */
    public void setAdKeys(IntPairSet keys) {
        adKeys = keys;
    }

    public void addCallback(PlacementCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(PlacementCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Initializes and starts every placement; the manager is ready from then on.
     */
    @Override
    public void start() {
        if (!started) {
            started = true;
            for (int i = 0, size = placements.size(); i < size; i++) {
                AdPlacement placement = getPlacement(i);
                placement.onInit();
                placement.onStart();
            }
        }
    }

    @Override
    public boolean isReady() {
        return started;
    }

    /**
     * Screens ask for ads only while this is true: once started and with at least one placement.
     */
    public boolean isActive() {
        return started && placements.size() > 0;
    }

    /**
     * True while ads run and a placement still lacks the player's privacy choice (flags 0): the
     * main menu then asks for it. A stored choice reaches the placements when the preferences load.
     */
    @Override
    public boolean isEnabled() {
        if (!isActive()) {
            return false;
        }
        for (int i = 0, size = placements.size(); i < size; i++) {
            if (getPlacement(i).getFlags() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while an ad is loaded into a screen or hidden there.
     */
    public boolean isBusy() {
        for (int i = 0, size = placements.size(); i < size; i++) {
            if (getPlacement(i).hasActiveAds()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a placement takes the back press: an SDK's advert on show above the game.
     */
    public boolean onBackPressed() {
        for (int i = 0, size = placements.size(); i < size; i++) {
            AdPlacement placement = getPlacement(i);
            if (placement instanceof AdAdapter && ((AdAdapter) placement).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an ad of the type could be shown for the keys now: some placement that the rules
     * accept has such an ad ready to be requested. An accepted ad that still needs a request is
     * requested, as pickAd does, so that it is ready when it is asked again.
     */
    public boolean isAllowed(int adType, int key1, int key2) {
        if (!isActive()) {
            return false;
        }
        AdRequest request = new AdRequest(null, adType, adType, 0, key1, key2);
        boolean allowed = false;
        for (int i = 0, size = placements.size(); i < size; i++) {
            AdPlacement placement = getPlacement(i);
            AdInstance ad = placement.getAd(adType);
            if (ad != null && AdRule.allMatch(rules, request, placement)) {
                if (ad.getStateFor(request) == 1) {
                    ad.onRequest(request);
                }
                allowed |= ad.getStateFor(request) == 0;
            }
        }
        return allowed;
    }

    /**
     * The names of the ad partners that receive the privacy choice: one per placement, in the
     * order they were added. Null when there is no placement.
     */
    public String[] getPartnerNames() {
        int size = placements.size();
        if (size == 0) {
            return null;
        }
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = getPlacement(i).getName();
        }
        return names;
    }

    /**
     * Passes the user's ad privacy choice to every placement: 1 non-personalized, 2 personalized.
     */
    public void setPrivacyStatus(int status) {
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).setFlags(status);
        }
    }

    /**
     * Requests an ad for each (adType, state) pair of keys and of the game's ad set and shows the
     * best bid in the screen.
     * The screen's layer code and second value are the keys the rules match.
     */
    public void applyTo(AppScreen screen, IntPairSet keys) {
        IntPairSet screenKeys = keys;
        if (adKeys != null) {
            keys = new IntPairSet(keys).addAllIfAbsent(adKeys);
        }
        GameScene layer = screen.getCurrentLayer();
        int key1 = layer.first();
        int key2 = layer.second();
        int[] weight = new int[1];
        float[] price = new float[1];
        for (int k = 0, count = keys.getBlockCount(); k < count; k++) {
            int adType = keys.firstAt(k);
            AdRequest request = new AdRequest(screen, adType, adType, keys.secondAt(k), key1, key2);
            AdEntry best = null;
            int bestWeight = -1;
            float bestPrice = Float.MAX_VALUE;
            for (int i = 0, size = placements.size(); i < size; i++) {
                AdPlacement placement = getPlacement(i);
                if (!AdRule.allMatch(rules, request, placement)) {
                    continue;
                }
                AdEntry entry = placement.pickAd(request, weight, price);
                // The heavier bid wins; of two equal weights the cheaper one.
                if (entry != null && (weight[0] > bestWeight
                        || (weight[0] == bestWeight && price[0] < bestPrice))) {
                    best = entry;
                    bestWeight = weight[0];
                    bestPrice = price[0];
                }
            }
            AdRule.applyAll(rules, request, best);
            if (best != null) {
                show(screen, best);
            }
        }
        // The resources of the ads the placements hold join the screen's keys, to load with it.
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).notifyAds(screen, screenKeys);
        }
        if (screen == activeScreen) {
            activeKeys = keys;
        }
    }

    private void show(AppScreen screen, AdEntry entry) {
        AdInstance ad = entry.getInstance();
        AdPlacement placement = ad.getPlacement();
        AdNode context = ad.resolveRequest(screen, entry);
        if (context != null && placement.showAd(screen, context)) {
            shown.add(screen);
            shown.add(placement);
            shown.add(context);
        }
    }

    /**
     * Takes the screen's ads out of it again.
     */
    public void clearFor(AppScreen screen) {
        for (int i = shown.size() - 3; i >= 0; i -= 3) {
            if (shown.get(i) == screen) {
                AdPlacement placement = (AdPlacement) shown.get(i + 1);
                AdNode context = (AdNode) shown.get(i + 2);
                placement.removeAd(screen, context);
                shown.removeAt(i + 2);
                shown.removeAt(i + 1);
                shown.removeAt(i);
            }
        }
    }

    /**
     * The screen was entered: it becomes the active one and the placements are told about it.
     */
    public void attachTo(AppScreen screen) {
        activeScreen = screen;
        IntPairSet keys = activeKeys != null ? activeKeys : new IntPairSet(0, 4);
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).notifyAds(screen, keys);
        }
    }

    /**
     * The screen was left: its ads are released.
     */
    public void detachFrom(AppScreen screen) {
        clearFor(screen);
        if (activeScreen == screen) {
            activeScreen = null;
            activeKeys = null;
        }
    }

    public final AppScreen getActiveScreen() {
        return activeScreen;
    }

    /**
     * An ad was shown (true) or closed without being shown (false). The outcome of a rewarded ad
     * goes to the callbacks.
     */
    public void notifyAdChanged(AdPlacement placement, AdInstance ad, boolean shown) {
        if (ad.first() == 1610) {
            for (int i = 0, size = callbacks.size(); i < size; i++) {
                ((PlacementCallback) callbacks.get(i)).onResult(shown);
            }
        }
    }

    @Override
    public void onLoadObserved(ResourceBank bank, AppScreen screen) {
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).onLoadObserved(bank, screen);
        }
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).onBankChanged(bank);
        }
    }

    @Override
    public void onIntValue(int elapsed) {
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).onIntValue(elapsed);
        }
    }

    public void onPause() {
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).onPause();
        }
    }

    public void onResume() {
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).onResume();
        }
    }

    @Override
    public void destroy() {
        for (int i = 0, size = placements.size(); i < size; i++) {
            getPlacement(i).destroy();
        }
        placements.clear();
        shown.clear();
        callbacks.clear();
    }
}
