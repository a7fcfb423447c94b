/*
 * Models one resource element read from XML: an optional name, a type word mapped to a numeric
 * code, and a list of per-locale values taken from nested value elements. readAttributes drives
 * parsing, letting applyAttribute consume each attribute before the child values are read. Locales
 * are gathered lazily from those values and must be unique within one entry, and findValue picks
 * the value for a single locale.
 */
package app.resources;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.sort.ValueSupplier;

import ads.util.ObjectBlockList;
import app.resid.ResourceIds;
import localization.ResourcePaths;
import strutil.TextUtils;
import xmldata.XmlDataObject;

public class ResourceEntry extends XmlDataObject {
	/**
	 * One shared factory gives readList a fresh entry for each resource element.
	 */
	private static final ValueSupplier FACTORY;

	static {
		FACTORY = new ResourceEntryFactory();
	}

	private String name;
	private ObjectBlockList values;
	private String[] locales;

	public static ObjectBlockList parseEntries(XmlPullParser parser)
		throws IOException, XmlPullParserException {
		return XmlDataObject.readList(parser, FACTORY, null, "resource",
				null, 1, 8);
	}

	/**
	 * Collects the distinct non-null locales of the values in value order and passes the array to
	 * ResourcePaths.moveEmptyToFront; it returns null when there are no values or none has a
	 * locale.
	 */
	private String[] collectLocales() {
		ResourceValue value;
		String resLocale;
		String[] result;
		ObjectBlockList crudeList;
		int i, count;
		
		count = getValueCount();
		
		if (count > 0) {
			crudeList = new ObjectBlockList(10, 10);
			
			for (i = 0; i < count; ++i) {
				value = getValue(i);
				
				resLocale = value.getLocale();
				
				if (resLocale != null) {
					// A repeated locale inside one entry is an error; two values both marked "en"
					// make this throw, naming the entry id as four characters.
					if (TextUtils.containsInList(crudeList, resLocale)) {
						throw new IllegalStateException("ResourceXmlData.findSupportedLocales(): " +
								"Duplicate locale found in resource with ID " +
								ResourceIds.toFourCharString(getId()));
					} else {
						crudeList.add(resLocale);
					}
				}
			}
			
			count = crudeList.size();
			
			if (count > 0) {
				result = new String[count];
				
				crudeList.copyTo(result);
				
				ResourcePaths.moveEmptyToFront(result);
				
				return result;
			}
		}
		
		return null;
	}
	
	@Override
	public int parseType(String str) {
		// Exact, case-sensitive matches; 1 and 16 are the codes ResourceSetData.buildBinary
		// switches on, and any other word goes to the superclass.
		if (str.compareTo("string") == 0) {
			return 1;
		} else if (str.compareTo("binary") == 0) {
			return 16;
		} else {
			return super.parseType(str);
		}
	}

	@Override
	protected boolean applyAttribute(String name, String value) {
		boolean result;
		
		// Attributes the superclass consumes return true at once and never reach the checks below.
		result = super.applyAttribute(name, value);
		
		if (!result) {
			// An id attribute is claimed as handled here with nothing stored.
			if (name.compareTo("id") == 0) {
				// accepted without further handling
			} else if (name.compareTo("name") == 0) {
				// The name is stored before the empty check, so an empty name is assigned and then
				// throws.
				this.name = value;
				
				if (value.length() == 0) {
					throw new IllegalArgumentException("ResourceXmlData(): Invalid name: ");
				}
			} else {
				// Unrecognised attribute names return false, so they stay unhandled.
				return result;
			}

			result = true;
		}
		
		return result;
	}
	
	@Override
	public void readAttributes(XmlPullParser parser,
			Object context) throws IOException,
			XmlPullParserException {
		super.readAttributes(parser, context);
		
		// Child values are parsed only after the element's own attributes have been applied.
		values = ResourceValue.parseValues(parser);
	}

	public final int getValueCount() {
		return (values == null) ? 0 : values.size();
	}
	
	public final String[] getLocales() {
		// Lazy cache; a null result leaves the field null, so it is recomputed on every call.
		if (locales == null) {
			locales = collectLocales();
		}
		
		return locales;
	}
	
	public final ResourceValue getValue(int idx) {
		return (ResourceValue) values.get(idx);
	}
	
	public ResourceValue findValue(String locale) {
		int count, i;
		ResourceValue resvalue;
		
		for (i = 0, count = getValueCount(); i < count; ++i) {
			resvalue = getValue(i);
			
			// Exact locale comparison, first match wins; parsed values never have a null locale
			// because ResourceValue defaults it to "".
			if (resvalue.getLocale().compareTo(locale) == 0) {
				return resvalue;
			}
		}
		
		return null;
	}
}
