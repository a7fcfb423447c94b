/*
 * Font cache for .otf and .ttf resources that builds TypefaceFont glyphs. readResource loads a
 * relative resource name from the app's assets as a typeface and stores it, or null, in the
 * resource's state slot 0. createGlyph uses the typeface found for the name through getUserData.
 * If there is none, it falls back to Typeface.create with the name as a family and the style bits.
 */
package app.text;

import ads.config.AppEngine;
import android.content.Context;
import android.graphics.Typeface;
import app.assets.AssetUtils;
import app.resource.Resource;
import app.uri.UriUtil;
import text.layout.FontCache;
import text.layout.FontGlyph;

public class AssetFontFactory extends FontCache {
    protected static final String[] FONT_EXTENSIONS = {"otf", "ttf"};
    private final Context context;

    public AssetFontFactory(AppEngine engine, int id, Context context) {
        super(engine, id, FONT_EXTENSIONS);
        this.context = context;
    }

    @Override
    public void readResource(Resource resource) {
        String name =  resource.getName();
        Typeface typeface = UriUtil.isRelative(name) ? Typeface.createFromAsset(this.context.getAssets(), AssetUtils.resolveAssetPath(name)) : null;
        resource.setState(0, typeface);
    }
    @Override
    protected FontGlyph createGlyph(String name, int flags, int style, float size) {
        // The style bits matter only for the fallback.
        int bits = TypefaceFont.toStyleBits(style);
        Typeface userData = (Typeface) getUserData(name);
        if (userData == null) {
            userData = Typeface.create(name, bits);
        }
        return new TypefaceFont(userData, this, flags | style, size, name);
    }
}
