package com.chartboost.sdk.Privacy.model;

/**
 * Stand-in for the Chartboost SDK's GDPR data-use consent (com.chartboost.sdk.Privacy.model.GDPR),
 * which no package registry serves: whether the player allows behavioral advertising.
 */
public final class GDPR {

    public enum GDPR_CONSENT {
        NON_BEHAVIORAL,
        BEHAVIORAL
    }

    private final GDPR_CONSENT consent;

    public GDPR(GDPR_CONSENT consent) {
        this.consent = consent;
    }
}
