package x6;

/**
 * Stand-in for the AdMob SDK's banner listener (named x6.c_2 by its callers), which no package
 * registry serves. The stand-in banner reports onAdLoaded; it is never tapped, so it never opens
 * or closes.
 */
public abstract class c_2 {

    public abstract void onAdClosed();

    public abstract void onAdLoaded();

    public abstract void onAdOpened();
}
