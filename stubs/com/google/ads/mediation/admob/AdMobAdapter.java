package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob SDK's mediation adapter (com.google.ads.mediation.admob.AdMobAdapter),
 * which no package registry serves. The game only names its class, as the key of the network
 * extras it adds to an ad request.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
