/*
 * Wraps an Android Bitmap as a RasterImage: size and flags come from the bitmap, drawing into it
 * goes through a CanvasDrawer over a Canvas on the bitmap, and onDestroy recycles it.
 */
package canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import ads.item.EmptySprite;
import ads.item.ImageLoader;
import ads.item.RasterImage;
import ads.item.Renderer;

import app.layout.Graphics;

public class BitmapDrawable extends RasterImage {
    Bitmap bitmap;

    public BitmapDrawable(Bitmap bitmap, ImageLoader loader) {
        super(loader, getBitmapType(bitmap));
        this.bitmap = bitmap;
        setSize(bitmap.getWidth(), bitmap.getHeight());
        // Flag 16 is set when the bitmap is mutable and flag 32 when it has alpha, both fixed at
        // construction.
        if (bitmap.isMutable()) {
            set(16);
        }
        if (bitmap.hasAlpha()) {
            set(32);
        }
    }

    public static final int getBitmapType(Bitmap bitmap) {
        bitmap.getConfig();
        // Every bitmap maps to type 1, whatever its config.
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.bitmap != null) {
            // Recycling frees the pixels and nulling the field makes a second onDestroy do
            // nothing; the pixels can't be read afterwards.
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    @Override
    protected Graphics createDrawable() {
        Renderer renderer = getImageLoader().getRenderer();
        Graphics drawer = new CanvasDrawer(renderer);
        drawer.pushElement(new EmptySprite(renderer, this), new Canvas(this.bitmap));
        drawer.setViewportRect(0, 0, this.width, this.height);
        return drawer;
    }

    @Override
    public int[] getPixels() {
        int w = getWidth();
        int h = getHeight();
        // Row-major with stride w: a 3x2 image gives 6 ints, with pixel (x, y) at index y*3 + x.
        int[] pixels = new int[(w * h)];
        this.bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }
}
