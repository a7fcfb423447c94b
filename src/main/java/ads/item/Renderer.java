/*
 * Render delegate that, when setting up its state, caps image size using the MEMORY_RATING
 * setting; it also exposes its host as an ImageLoader.
 */
package ads.item;

import ads.config.AppEngine;
import app.layout.RenderDelegate;
import app.property.PropertyBag;

/**
 * Render delegate that limits image dimensions by the memory rating
 */

public abstract class Renderer extends RenderDelegate {

    protected Renderer(AppEngine app, ImageLoader loader) {
        super(app, loader);
    }

    @Override
    protected void initState(PropertyBag bundle) {
        super.initState(bundle);
        int rating = getContext().getSettings().getInt("MEMORY_RATING");

        // A rating of 3 or more allows 4096 pixels; lower ratings give 1024.
        int maxImageDimension = 1024;
        if (rating >= 3) {
            maxImageDimension = 4096;
        }

        bundle.setInt("maxImageDimension", maxImageDimension);
    }

    public ImageLoader getLoader() {
        // Throws ClassCastException if host is not an ImageLoader.
        return (ImageLoader) host;
    }
}
