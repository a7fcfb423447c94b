package app.resource2;

import android.content.Context;
import android.content.res.AssetManager;
import app.ads.AdController;
import app.assets.AssetUtils;
import app.resource.CloudResourceLoader;
import app.resource.Resource;
import app.resource.ResourceInfo;
import app.serial.TableCodec;
import app.uri.UriUtil;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import log.Log;

// ResourceLoader extension that reads and writes local (and "net") resources
// itself and leaves the "cloud" scheme to the superclass.
// loadBinary() dispatch:
//   class  → reads from compiled class resources via getClass().getResourceAsStream(stripScheme)
//   dpsf   → opens from app internal storage via context.openFileInput
//   session → opens from Android cache directory (keyed by cacheKey(name))
//   assets  → opens from AssetManager (assets/ directory)
//   net    → opens an HTTP URL built by AdController.buildUrl()
// cacheKey(name) = UriUtil.getScheme(name) + "/" + UriUtil.getPathNoRoot(name)
public class NativeResourceLoader extends CloudResourceLoader {

	/** Context for file I/O. */
	private Context context;

	public NativeResourceLoader(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Gets a cache key for the given name.
	 */
	public static String cacheKey(String name) {
		// Session files are stored in the cache directory under this key, which also names their
		// subdirectory.
		return UriUtil.getScheme(name) + '/' + UriUtil.getPathNoRoot(name);
	}

	@Override
	public void writeResource(Resource res, Object param, ResourceInfo info) throws IOException {
		String scheme = UriUtil.getScheme(res.getName());
		// Every scheme other than "cloud", including unknown ones, takes the local path.
		if (scheme.equals("cloud")) {
			// "cloud" scheme delegates to the superclass.
			super.writeResource(res, param, info);
		} else {
			// Writes the bytes locally; state 2 records whether that worked.
			Boolean ok = Boolean.valueOf(saveBinary(res.getName(), (byte[]) param));
			// param must be a byte[], or the cast fails before anything is written.
			res.setState(2, ok);
		}
	}

	@Override
	public void readResource(Resource res) throws IOException {
		String scheme = UriUtil.getScheme(res.getName());
		if (scheme.equals("cloud")) {
			super.readResource(res);
		} else {
			byte[] bytes = loadBinary(res.getName());
			Object value = null;
			// A nonzero index means the bytes are decoded as UTF-8 text. Otherwise the raw array
			// is stored, or null when nothing was read.
			if (bytes != null && res.getIndex() != 0) {
				value = new String(bytes, "UTF-8");
			} else {
				value = bytes;
			}
			res.setState(0, value);
		}
	}

	/**
	 * Loads a binary resource (byte[]). Dispatches by scheme:
	 * "class" → compiled resource stream,
	 * "dpsf" → Android internal storage,
	 * "session" → Android cache dir,
	 * "assets" → AssetManager,
	 * "net" → HTTP URL.
	 */
	protected byte[] loadBinary(String name) throws IOException {
		InputStream stream = null;
		byte[] result = null;
		String scheme = UriUtil.getScheme(name);
		try {
			if (scheme.equals("class")) {
				stream = getClass().getResourceAsStream(UriUtil.stripScheme(name));
				// A missing class resource yields a null stream and a null result, with no
				// exception.
				if (stream != null) result = TableCodec.readAllBytes(stream);
			} else if (scheme.equals("dpsf")) {
				stream = context.openFileInput(UriUtil.getPathNoRoot(name));
				if (stream != null) result = TableCodec.readAllBytes(stream);
			} else if (scheme.equals("session")) {
				String key = cacheKey(name);
				File cacheDir = context.getCacheDir();
				File file = new File(cacheDir, key);
				// A missing session file throws FileNotFoundException, which is logged below, and
				// null is returned.
				stream = new FileInputStream(file);
				result = TableCodec.readAllBytes(stream);
			} else if (scheme.equals("assets")) {
				AssetManager mgr = context.getAssets();
				String path = AssetUtils.resolveAssetPath(name);
				stream = mgr.open(path);
				if (stream != null) {
					// The buffer is sized from available() and then filled by readFully to that
					// length.
					int len = stream.available();
					result = new byte[len];
					TableCodec.readFully(stream, result, len);
				}
			} else if (scheme.equals("net")) {
				String path = UriUtil.getPathNoRoot(name);
				String uri = AdController.buildUrl("http", path);
				URL url = new URL(uri);
				URLConnection conn = url.openConnection();
				stream = (InputStream) conn.getContent();
				if (stream != null) result = TableCodec.readAllBytes(stream);
			}
		} catch (FileNotFoundException ex) {
			Log.failIo("ResourceLoaderNative", "loadBinary", ex.getMessage());
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		// Unknown schemes fall through and return null.
		return result;
	}

	/**
	 * Saves a binary resource (byte[]). Only "dpsf" and "session" schemes
	 * have a write-path; others are no-ops returning false.
	 */
	protected boolean saveBinary(String name, byte[] bytes) throws IOException {
		OutputStream os = null;
		DataOutputStream dos = null;
		boolean saved = false;
		String scheme = UriUtil.getScheme(name);
		try {
			if (scheme.equals("dpsf")) {
				// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file.
				os = context.openFileOutput(UriUtil.getPathNoRoot(name), 0);
			} else if (scheme.equals("session")) {
				String key = cacheKey(name);
				String dir = UriUtil.parentPath(key);
				File cacheDir = context.getCacheDir();
				File parent = new File(cacheDir, dir);
				// A failed mkdirs is only logged. The FileOutputStream below then throws, and that
				// exception propagates because there is no catch.
				if (!parent.exists() && !parent.mkdirs()) {
					Log.failIo("ResourceLoaderNative", "saveResource", "Failed to create directory: " + dir);
				}
				File file = new File(cacheDir, key);
				os = new FileOutputStream(file);
			}
			// Schemes without a write path leave os null and return false.
			if (os != null) {
				dos = new DataOutputStream(os);
				// bytes must be non-null. saved becomes true only after the write returns without
				// throwing.
				dos.write(bytes, 0, bytes.length);
				saved = true;
			}
		} finally {
			if (dos != null) {
				dos.close();
			}
			if (os != null) {
				os.close();
			}
		}
		return saved;
	}
}
