/*
 * Represents one value element: its optional locale and file attributes and the text that follows
 * its start tag. Attributes are checked as they are applied, the text is read after them, and a
 * missing locale becomes the empty string, which ResourceEntry.findValue can then compare without
 * a null check.
 */
package app.resources;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.sort.ValueSupplier;

import ads.util.ObjectBlockList;
import app.locale.LocaleUtil;
import xmldata.XmlDataObject;

public class ResourceValue extends XmlDataObject {
	private static final ValueSupplier FACTORY;

	static {
		FACTORY = new ResourceValueFactory();
	}
	
	private String locale;
	private String value;
	private String file;
	
	public static ObjectBlockList parseValues(XmlPullParser parser)
		throws IOException, XmlPullParserException {
		return XmlDataObject.readList(parser, FACTORY, null, "value",
				null, 1, 10);
	}

	public ResourceValue() {
		// The no-argument form is what ResourceValueFactory uses; readAttributes fills the fields
		// later.
		this(null, null);
	}
	
	public ResourceValue(String locale, String value) {
		this.locale = locale;
		this.value = value;
	}

	@Override
	protected boolean applyAttribute(String name, String value) {
		boolean result;
		
		result = super.applyAttribute(name, value);
		
		if (!result) {
			if (name.compareTo("locale") == 0) {
				// A locale that LocaleUtil.isLocaleTag rejects stops parsing with an exception.
				if (LocaleUtil.isLocaleTag(value)) {
					locale = value;
				} else {
					throw new IllegalArgumentException("ResourceValueXmlData(): Invalid locale: " + value);
				}
			} else if (name.compareTo("file") == 0) {
				// The file is stored before the empty check, so an empty file value is assigned
				// and then throws.
				file = value;
				
				if (value.length() == 0) {
					throw new IllegalArgumentException("ResourceValueXmlData(): Invalid file: " + file);
				}
			} else {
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
		
		// Advances exactly one event and takes its text, so the value text must come right after
		// the start tag.
		parser.next();
		value = parser.getText();
		
		if (locale == null) {
			// A value with no locale attribute gets "".
			locale = "";
		}
	}

	public String getLocale() {
		return locale;
	}
	
	public String getValue() {
		return value;
	}
}
