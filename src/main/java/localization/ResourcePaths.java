/*
 * Builds the paths of localized string files under a base URI made from "session" and "global".
 */
package localization;

import app.uri.UriUtil;
import xmldata.XmlConstants;
import strutil.TextUtils;

public class ResourcePaths {
	private static String extension = "res";
	public static final String[] xmlExtensions = XmlConstants.ROOT_TAGS;
	public static final String[] resExtensions = new String[] { extension };
	public static final String basePath = UriUtil.buildUri(
			"session", "global", null);

	public static String extractLocale(String name2) {
		String str = basePath + "/";
		// Takes the two characters after the base path when another slash follows: base +
		// "/fr/menu.res" gives "fr", and base + "/menu.res" gives "".
		int i = name2.indexOf(str) + str.length();
		if (name2.indexOf('/', i) == -1) return "";
		return name2.substring(i, i + 2);
	}

	public static String getMetaPath(String file) {
		return basePath + "/_" + file;
	}

	public static String getFilePath(String file, String locale) {
		// An empty locale names the root file, directly under the base path.
		if (locale.compareTo("") == 0) {
			return basePath + "/" + file + "." + extension;
		}
		return basePath + "/" + locale + "/" + file + "." + extension;
	}
	
	public static final void moveEmptyToFront(String[] tags) {
		int idx = TextUtils.indexOfInArray(tags, "");
		if (idx == -1 || idx == 0) return;
		String root = tags[0];
		tags[0] = tags[idx];
		tags[idx] = root;
	}
}
