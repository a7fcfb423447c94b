package x6;

/**
 * Stand-in for the AdMob SDK's ad size (named x6.g_2 by its callers), which no package registry
 * serves: a banner's width and height in density-independent pixels.
 */
public final class g_2 {

    /** The standard banner, 320 by 50. */
    public static final g_2 BANNER = new g_2(320, 50);

    private final int width;
    private final int height;

    private g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
