/*
 * Base for one ad unit inside an AdPlacement. It tracks a state code and a display phase, and
 * reports itself as the pair (adType, 0) so the placement can find it by type. Show, hide and
 * close callbacks move the phase and, depending on flag bits, update the placement's ready list,
 * notify its listener or issue a new request. createRequest hands weight and price back through
 * one-element arrays for AdPlacement.pickAd.
 */
package ads.placement;

import ads.collections.IntPairSet;
import ads.collections.Pair;
import ads.config.AppScreen;
import ads.loader.GameScene;
import ads.loader.SlotHolder;
import ads.render.BitFlags;
import app.resource.LoadObserver;
import app.resource.ResourceBank;

public abstract class AdInstance extends BitFlags implements Pair, LoadObserver {
    /**
     * Set by onShow and cleared by onHide. onClose reads it to send a false notification for an ad
     * closed without being shown.
     */
    private boolean shown;

    /**
     * 0 at start and on reset, 1 after addAd or a false status, 2 after onRequest, 3 after a true
     * status. Only 0 lets pickAd build a request.
     */
    private int state = 0;
    /**
     * 2 at start and after close (inactive in hasActiveAds), 0 after a successful loadInto, 1
     * after hide.
     */
    private int phase = 2;

    private final AdPlacement placement;

    private final int adType;
    private final int weight;
    private final float price;

    public AdInstance(AdPlacement placement, int adType, int weight, float price) {
        this.placement = placement;
        this.adType = adType;
        this.weight = weight;
        this.price = price;
    }

    /**
     * With flag 4 set, the state drops back to 1 before loading. The context is stored in the slot
     * holder under its pair's first value at the layer's z-order. The check fails only for a null
     * holder.
     */
    protected boolean loadInto(AppScreen screen, AdNode context) {
        if (containsAny(4)) {
            setState(1);
        }

        GameScene layer = screen.getCurrentLayer();
        SlotHolder base = layer.getSlotHolder();

        if (base instanceof SlotHolder) {
            base.setAuxItem(context.getPair().first(), context, layer.getZOrder());
            setPhase(0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLoadObserved(ResourceBank bank, AppScreen layer) {
    }

    protected void onSessionUpdate(AppScreen screen, IntPairSet values) {
    }

    protected AdNode resolveRequest(AppScreen screen, AdEntry request) {
        return request.createNode(screen);
    }

    /**
     * Index 0 of each out array receives this ad's weight and price, which pickAd then reads back.
     */
    protected AdEntry createRequest(AdRequest request, int[] outWeight, float[] outValue) {
        AdPlacement placement = getPlacement();
        outWeight[0] = getWeight();
        outValue[0] = getPrice();
        return new AdEntry(placement, this, placement.getPlacementId(), 1650, 0);
    }

    protected final int getPhase() {
        return phase;
    }

    public final AdPlacement getPlacement() {
        return placement;
    }

    public float getWidth() {
        return 0.0F;
    }

    protected final int getState() {
        return state;
    }

    /**
     * pickAd calls this twice, before and after a possible onRequest, so overrides should reflect
     * state changes made between the calls.
     */
    public int getStateFor(AdRequest request) {
        return getState();
    }

    public final int getWeight() {
        return weight;
    }

    public final float getPrice() {
        return price;
    }

    public float getHeight() {
        return 0.0F;
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
    }

    public void onStatusChanged(Object payload, boolean status) {
        // A false status sets 1, so the next pickAd calls onRequest again.
        setState(status ? 3 : 1);
    }

    /**
     * The listener is notified first and the ad leaves the ready list before the phase becomes 2.
     * With flag 2 set, onRequest then moves the state to 2.
     */
    public void onClose(Object payload) {
        if (containsAny(16) && !shown) {
            placement.notifyListener(this, false);
        }

        if (containsAny(1)) {
            placement.removeReadyAd(this);
        }

        setPhase(2);

        if (containsAny(2)) {
            onRequest(null);
        }
    }

    public void onReset(Object payload) {
        setState(0);
    }

    /**
     * With flag 1 set, the ad rejoins the placement's ready list, which onClose removes it from.
     */
    public void onHide(Object payload) {
        shown = false;

        if (containsAny(1)) {
            placement.addReadyAd(this);
        }

        setPhase(1);
    }

    public void destroy() {
    }

    protected void applyLayout(AdNode context) {
    }

    public void onShow(Object payload) {
        shown = true;
        placement.notifyListener(this, true);
    }

    public void onRequest(AdRequest request) {
        setState(2);
    }

    /**
     * The slot is cleared only if it still holds this exact context, so a newer ad placed in the
     * same slot is left alone.
     */
    protected boolean releaseAd(AppScreen screen, AdNode context) {
        GameScene layer = screen.getCurrentLayer();
        SlotHolder set = layer.getSlotHolder();

        if (set instanceof SlotHolder) {
            int adType = context.getPair().first();

            if (set.getAuxItem(adType) == context) {
                set.setAuxItem(adType, null, -1);
                return true;
            }
        }

        return false;
    }

    protected void setPhase(int phase) {
        this.phase = phase;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Together with second() returning 0, this matches the (adType, 0) key that AdPlacement.getAd
     * searches for.
     */
    @Override
    public final int first() {
        return adType;
    }

    @Override
    public final int second() {
        return 0;
    }

}
