/*
 * Serves localized strings from string tables loaded through a host ResourceBank, and decodes its
 * own resource types 5, 6 and 7 when the host's loaders report back through onResult. A new key in
 * addKey, or any call to setLocale, marks it dirty. resolveIds then asks the host for one id per
 * key. onBankChanged turns those ids into resource sets and rebuilds the table array for the
 * current locale.
 */
package localization;

import app.locale.LocaleListener;
import app.locale.LocaleUtil;
import app.resource.Resource;
import app.resource.ResourceBank;
import app.resource.ResourceCallback;
import app.resource.ResourceInfo;
import app.resource.ResourceListener;
import app.resource.ResourceLoader;
import app.resource.ResourceUtil;
import app.resources.ResourceSetFile;
import ads.util.ObjectBlockList;
import strutil.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * This resource provider provides localization support.
 * The provider is given a host resource provider that handles the resource requests.
 */
public class LocalizedResources implements app.resid.StringTable, ResourceListener, 
							ResourceLoader, ResourceCallback {
	private static LocalizedResources instance;
	private static final String[] allExtensions = TextUtils.concatArrays(
			ResourcePaths.xmlExtensions, ResourcePaths.resExtensions);
	
	private String[] languages = new String[] { "en" };
	
	private String currentLocale;
	private ResourceBank host;
	private ObjectBlockList pendingKeys = new ObjectBlockList(4, 4);
	private ObjectBlockList listeners;
	private int[] resourceIds;
	private int flags;
	
	/**
	 * Builds a locale resource provider.
	 * @param provider A host resource provider handling resource requests.
	 */
	public LocalizedResources(ResourceBank provider) {
		host = provider;
		listeners = new ObjectBlockList(4, 4);
		setFlags(0);
		instance = this;
	}

	/**
	 * Joins the strings with spaces and encodes them as UTF-8. A leading empty string gets a
	 * prefix of two quote characters so that fromBytes can restore it as the first entry.
	 */
	public static byte[] toBytes(String[] data) {
		String asString = TextUtils.joinWithChar(data, ' ');
		if (data[0].compareTo("") == 0) asString = "\"\"" + asString;
		byte[] asBytes = null;
		try {
			asBytes = asString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) { }
		return asBytes;
	}

	/**
	 * Reverses toBytes: a first token of two quote characters becomes the empty string again.
	 */
	protected static String[] fromBytes(byte[] data) {
		String[] asStrings = null;
		try {
			String allOfIt = new String(data, "UTF-8");
			asStrings = TextUtils.split(allOfIt, ' ', false);
			if (asStrings[0].compareTo("\"\"") == 0) asStrings[0] = "";
		} catch (UnsupportedEncodingException e) { }
		return asStrings;
	}

	/* Resource types: 5 = string index, 6 = string table, 7 = string array */
	private byte[] encodeValue(int type, Object o) {
		// Only tables (6) and string arrays (7) have an encoding; an index (5) or any other type
		// gives null.
		switch (type) {
			case 6:
				return ((localization.StringTable)o).getRaw();
			case 7:
				return toBytes((String[])o);
		}
		return null;
	}
	
	@Override
	public void reload() {
	}
	
	@Override
	public void writeResource(Resource r, Object data, ResourceInfo info)
			throws IOException {
		// Writes always go through loader 0, with this provider set as slot 0's callback so
		// results reach onResult.
		ResourceLoader loader = host.getLoader(0);
		byte[] encodedData = encodeValue(r.getIndex(), data);
    	r.setCallback(0, this);
    	loader.writeResource(r, encodedData, info);
	}
    
	@Override
	public void readResource(Resource r) throws IOException {
		// The loader slot follows the resource's type flag, and this provider is registered under
		// that same slot.
		int loaderId = ResourceUtil.getResourceTypeFlag(r.getIndex());
		ResourceLoader loader = host.getLoader(loaderId);
    	r.setCallback(loaderId, this);
    	loader.readResource(r);
	}

	@Override
	public boolean supportsType(int t) {
		switch (t) {
			case 5:
			case 6:
			case 7:
				return true;
		}
		return false;
	}

	@Override
	public void onBankChanged(ResourceBank r) {
		// Requires resolveIds to have filled resourceIds with one id per pending key since the
		// last addKey.
		if (dirty) {
			dirty = false;
			int numberOfKeys = pendingKeys.size();
			ObjectBlockList allTables = new ObjectBlockList(8, 8);
			for (int i = 0;i < numberOfKeys;i++) {
				// Each set is written back to the host, then every set it names adds the head of
				// its locale chain.
				ResourceSetFile set = (ResourceSetFile)host.takeResource(resourceIds[i]);
				if (set != null) {
					set.writeTo(host);
					int numberInSet = set.getSetCount();
					for (int j = 0;j < numberInSet;j++) {
						StringTable firstTable = loadEntryChain(set.getSet(j).getSetName(), currentLocale);
						if (firstTable != null) allTables.add(firstTable);
					}
				}
			}
			tables = new StringTable[allTables.size()];
			allTables.copyTo(tables);
		}
	}

	@Override
	public final int getLookupFlags() {
		return flags;
	}
	
	@Override
	public final String lookupPair(int id, int forcedFlags) {
		return lookupSecond(id, forcedFlags | flags);
	}

	@Override
	public String lookupSecond(int id, int flags) {
		// Flag 1 returns null for a missing string instead of the error marker. Flag 2 upper-cases
		// and wins over flag 4, which lower-cases; with flags 6, "Hi" becomes "HI".
		String str = getRawString(id);
		if (str == null) {
			if ((flags & 1) == 0) str = FAIL;
		} else if ((flags & 2) != 0) {
			str = str.toUpperCase();
		} else if ((flags & 4) != 0) {
			str = str.toLowerCase();
		}
		return str;
	}
	
	@Override
	public final String getRawString(int id) {
		if (id == 589505315) return null;
		if (tables == null) return null;
		/* Go backwards (most recent first) */
		int i = tables.length - 1;
		StringTable.Entry val = null;
		for (;i >= 0;i--) {
			StringTable.Entry v = tables[i].findEntry(id);
			if (v != null) {
				// A match replaces the current one only if its language tag is longer, and a match
				// on the current locale ends the search. With tables [A "en", B ""] and locale
				// "en", B is taken first; then A replaces it and stops the loop.
				if (val == null || (v.language.length() > val.language.length())) {
					val = v;
					if (v.language.equals(currentLocale)) {
						break;
					}
				}
			}
		}
		return val == null ? null : val.value;
	}
	
	@Override
	public final String getValueAt(int index) {
		// Forces flag 1, so a missing id gives null rather than the error marker.
		return lookupSecond(index, flags | 1);
	}

	public void addListener(LocaleListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	@Override
	public String getExtension(int resourceType) {
		String[] extensions = getTypeNames(resourceType);
		if (extensions == null) return null;
		return extensions[0];
	}

	@Override
	public final String getString(int idx) {
		return lookupSecond(idx, flags);
	}
	
	/**
	 * Set by a new key in addKey or by any setLocale call; cleared only in onBankChanged.
	 */
	private boolean dirty;
	public void addKey(String key) {
		if (!TextUtils.containsInList(pendingKeys, key)) {
			pendingKeys.add(key);
			dirty = true;
		}
	}

	/**
	 * Builds the in-memory value of a loaded resource; a table takes its locale from its path.
	 */
	protected Object decodeObject(int type, String name, byte[] data) {
		switch (type) {
    		case 5: return ResourceSetFile.parse(data);
    		case 6: return new StringTable(name, ResourcePaths.extractLocale(name), data);
    		case 7: return fromBytes(data);
    	}
    	return null;
	}
	
	private StringTable[] tables;
	private static final String FAIL = "#ERR#";
	
	public final String getLocale() {
		return currentLocale;
	}
	
	public String[] getLanguages() {
		return languages;
	}

	/**
	 * Reads the locale tag list kept at the file's meta path; with no list the result is an empty
	 * array.
	 */
	protected String[] loadStrings(String file) {
		String metafile = ResourcePaths.getMetaPath(file);
		String[] tags = (String[])host.loadObject(metafile, 7);
		if (tags == null) return new String[0];
		return tags;
	}
	
	public int getLanguageCount() {
		return languages.length;
	}
	
	/**
	 * Loads one table for each tag that passes the locale filter and makes each table the parent
	 * of the one before it, so findEntry falls through from the first tag's table to later ones.
	 * Returns the head of the chain, or null when no tags remain.
	 */
	protected StringTable loadEntryChain(String file, String locale) {
		String[] tags = loadStrings(file);
		tags = LocaleUtil.filterByList(tags, locale);
		StringTable last = null;
		StringTable first = null;
		if (tags != null) {
			int i = 0;
			for (;i < tags.length;i++) {
				String strFile = ResourcePaths.getFilePath(file, tags[i]);
				StringTable o = (StringTable)host.loadObject(strFile, 6);
				if (first == null) first = o;
				if (last != null) last.setParent(o);
				last = o;
			}
		}
		return first;
	}
	
	public void resolveIds(ResourceBank bank) {
		if (!dirty) return;
		int numberOfKeys = pendingKeys.size();
		// The id array is reused while the key count stays the same; dirty stays set so
		// onBankChanged still runs.
		if (resourceIds == null || resourceIds.length != numberOfKeys) {
			resourceIds = new int[numberOfKeys];
		}
		for (int i = 0;i < numberOfKeys;i++) {
			resourceIds[i] = host.requestIndex((String)pendingKeys.get(i), 5, 1);
		}
	}
	
	public void setFlags(int i) {
		flags = i;
	}

	/** Lookup flags added to every string request (see lookupSecond). */
	public final int getFlags() {
		return flags;
	}
	
	public void setLocale(String nowLocale) {
		// A null locale falls back to "en". Listeners hear only of a real change, but the provider
		// is marked dirty either way.
		if (nowLocale == null) nowLocale = "en";
		if (!nowLocale.equals(currentLocale)) {
			currentLocale = nowLocale;
			int numberOfSignals = listeners.size();
			for (int i = 0;i < numberOfSignals;i++) {
				LocaleListener sig = (LocaleListener)listeners.get(i);
				sig.onLocale(nowLocale);
			}
		}
		dirty = true;
	}
	

	@Override
	public String[] getTypeNames(int res) {
		switch (res) {
			case 5: return ResourcePaths.xmlExtensions;
			case 6: return ResourcePaths.resExtensions;
			default: return null;
		}
	}

	@Override
	public void onResult(Resource resource, int code, Object data) {
		// Code 0 carries loaded data: a String is turned into bytes with the platform default
		// charset and then decoded by resource type. Code 2 stores the data unchanged, and other
		// codes are ignored.
		switch(code) {
			case 0:
			{
				if (data != null) {
					if (data instanceof String)	data = ((String)data).getBytes();
					data = decodeObject(resource.getIndex(), resource.getName(), (byte[])data);
				}
				resource.setState(0, data);
				break;
			}
			case 2:
			{
				resource.setState(2, data);
				break;
			}
		}
	}

	public void setLanguages(String[] languagesIn) {
		languages = languagesIn;
		int i = 0;
		int n = listeners.size();
		for (;i < n;i++)
			((LocaleListener)listeners.get(i)).onLocales(languages);
	}
}
