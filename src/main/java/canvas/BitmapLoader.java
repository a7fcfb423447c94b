/*
 * Turns resource names and raw data into BitmapDrawable images. Relative names load at once from
 * app assets in readResource, while other names are marked state 1 and queued, and processQueued
 * later fetches them through a URL connection. All decoding shares one options object, and kind
 * 101 objects are CanvasDrawers on this loader's renderer.
 */
package canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.assets.AssetUtils;

import ads.config.AppEngine;

import ads.item.ImageLoader;
import ads.item.RasterImage;

import app.resource.Resource;
import app.resource.ResourceInfo;

import app.uri.UriUtil;

public class BitmapLoader extends ImageLoader {
    private BitmapFactory.Options decodeOptions;
    private Context context;

    public BitmapLoader(AppEngine engine, Context context) {
        super(engine);
        this.context = context;
        // Shared by loadBitmap and decodeBytes: no dithering, no density scaling, and ARGB_8888 so
        // decoded images match the config of blank and pixel-built ones.
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inDither = false;
        this.decodeOptions.inScaled = false;
        this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    @Override
    public void writeResource(Resource resource, Object attachment, ResourceInfo resourceInfo) {
        // Writing isn't supported; the resource just gets state 2 with FALSE.
        resource.setState(2, Boolean.FALSE);
    }

    @Override
    public void readResource(Resource resource) throws IOException {
        String path = resource.getName();
        // Relative names finish now with state 0 and the decoded image, which is null if decoding
        // failed.
        if (UriUtil.isRelative(path)) {
            resource.setState(0, loadBitmap(path));
            return;
        }
        resource.setState(1, null);
        // Absolute names are deferred; the queue later calls processQueued, which runs loadBitmap
        // on the name.
        enqueue(resource);
    }

    @Override
    protected Object createObject(int kind, int flags, Object params) {
        if (kind != 101) {
            return super.createObject(kind, flags, params);
        }
        return new CanvasDrawer(getRenderer());
    }

    @Override
    protected void processQueued(Resource resource) throws IOException {
        resource.setState(0, loadBitmap(resource.getName()));
    }

    @Override
    public RasterImage createBlank(int width, int height) {
        return new BitmapDrawable(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), this);
    }

    @Override
    public RasterImage decodeBytes(byte[] bytes, int offset, int length) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, offset, length, this.decodeOptions);
        // Returns null when the bytes did not decode, as loadBitmap does.
        return bitmap == null ? null : new BitmapDrawable(bitmap, this);
    }

    @Override
    public RasterImage createFromPixels(int[] pixels, int width, int height) {
        return new BitmapDrawable(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), this);
    }

    public BitmapDrawable loadBitmap(String path) throws IOException {
        InputStream input = null;
        BitmapFactory.Options options = this.decodeOptions;
        if (UriUtil.isRelative(path)) {
            input = AssetUtils.openAsset(this.context, path);
        } else {
            URL url = new URL(path);
            input = url.openConnection().getInputStream();
        }
        BitmapDrawable drawable = null;
        // A null stream or undecodable data yields null rather than an exception; IOExceptions
        // from opening the asset or connection still propagate.
        if (input != null) {
            Bitmap bitmap = options == null ? BitmapFactory.decodeStream(input) : BitmapFactory.decodeStream(input, null, options);
            input.close();
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap, this);
            }
        }
        return drawable;
    }
}
