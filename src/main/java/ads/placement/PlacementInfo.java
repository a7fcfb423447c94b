package ads.placement;

/**
 * Whether ads are enabled, as screens ask before showing ad-related buttons.
 */
public interface PlacementInfo {
    boolean isEnabled();
}
