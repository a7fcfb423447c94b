package com.google.android.gms.ads;

import android.content.Context;

import x6.s_2;

/**
 * Stand-in for the AdMob SDK's entry point (com.google.android.gms.ads.MobileAds), which no
 * package registry serves. It keeps what the game sets: whether the SDK was started, the
 * request configuration and the volume of advert sound.
 */
public final class MobileAds {

    private static boolean initialized;
    private static s_2 requestConfiguration;
    private static float appVolume = 1f;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setRequestConfiguration(s_2 configuration) {
        requestConfiguration = configuration;
    }

    /** The volume of advert sound, from 0 (muted) to 1. */
    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
