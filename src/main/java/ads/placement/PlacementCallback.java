package ads.placement;

/**
 * Told whether a rewarded ad was seen to the end.
 */
public interface PlacementCallback {
    void onResult(boolean success);
}
