/*
 * Holds an image name with an optional fragment, four alignment values, flags and a scale;
 * createAll turns a list of names into specs with the defaults.
 */
package ads.item;

/**
 * Named image with optional fragment, alignment values, flags and scale
 */

public class ImageSpec {

    public String name;
    public ImageFragment fragment;
    public float left, top, right, bottom;
    public int flags;
    public float scale;


    public ImageSpec(String name) {
        // Defaults are no fragment, all four alignment values at 0.5, flags -1 and scale 1.
        this(name, null, 0.5f, 0.5f, 0.5f, 0.5f);
    }

    public ImageSpec(String n, ImageFragment fragment, float left, float top,
                     float right, float bottom) {
        this(n, fragment, left, top, right, bottom, -1, 1);
    }

    public ImageSpec(String n, ImageFragment fragment, float left, float top,
                     float right, float bottom, int flags, float scale) {
        name = n;
        this.fragment = fragment;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.flags = flags;
        this.scale = scale;
    }

    public static ImageSpec[] createAll(String[] names) {
        final int n = names.length;
        ImageSpec[] list = new ImageSpec[n];
        // Makes one spec per name, in the same order; an empty array gives an empty result.
        for (int i = 0; i < n; ++i) {
            list[i] = new ImageSpec(names[i]);
        }
        return list;
    }

}
