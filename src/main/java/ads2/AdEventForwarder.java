/*
 * Relays three ad view events to the wrapped AdInstance with a null payload: closing calls
 * onClose, loading calls onReset and opening calls onHide.
 */
package ads2;

import ads.placement.AdInstance;

import x6.c_2;

/**
 * Forwards ad view events to an {@link AdInstance}.
 */
public class AdEventForwarder extends c_2 {
    private final AdInstance ad;

    public AdEventForwarder(AdInstance instance) {
        ad = instance;
    }

    @Override
    public void onAdClosed() {
        ad.onClose(null);
    }

    @Override
    public void onAdLoaded() {
        ad.onReset(null);
    }

    @Override
    public void onAdOpened() {
        ad.onHide(null);
    }
}
