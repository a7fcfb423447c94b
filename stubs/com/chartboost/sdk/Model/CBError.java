package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's error kinds (com.chartboost.sdk.Model.CBError), which no
 * package registry serves.
 */
public final class CBError {

    private CBError() {
    }

    /** Why an advert could not be loaded or shown. */
    public enum CBImpressionError {
        /** No advert is cached for the location. */
        NO_AD_FOUND
    }

    /** Why a click could not be recorded; the stand-in adverts are never clicked. */
    public enum CBClickError {
    }
}
