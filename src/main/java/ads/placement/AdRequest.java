package ads.placement;

import ads.config.AppScreen;

/**
 * One request for an ad of a type, made for a screen. width and height are the keys that rule
 * regions match (the screen's layer code and its second value, as in ClickRegion(556, -2)); x and
 * y are the point the regions' bounds are tested against.
 */
public class AdRequest {
    /** Requested ad type, 1610 to 1613. */
    public final int adType;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    private final AppScreen screen;

    public AdRequest(AppScreen screen, int adType, int x, int y, int width, int height) {
        this.screen = screen;
        this.adType = adType;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * @return the screen the request is for, or null for a check that is not tied to a screen
     */
    public final AppScreen getScreen() {
        return screen;
    }
}
