/*
 * Opens Android app assets by path after stripping the root from the given path or URI;
 * AssetManager's IOException reaches the caller.
 */
package app.assets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import app.uri.UriUtil;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetUtils {
	public static AssetFileDescriptor openAssetFd(final Context context, String path)
	throws IOException {
		AssetManager manager = context.getAssets();
		
		// openFd works only for assets stored uncompressed in the package.
		return manager.openFd(resolveAssetPath(path));
	}
	
	public static InputStream openAsset(final Context context, final String path)
	throws IOException {
		AssetManager manager = context.getAssets();
			
		return manager.open(resolveAssetPath(path));
	}
	
	public static String resolveAssetPath(String path) {
		return UriUtil.getPathNoRoot(path);
	}
}
