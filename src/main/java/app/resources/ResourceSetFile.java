/*
 * Parses an XML byte buffer into a list of resource sets and writes each set into a ResourceBank:
 * first a meta resource holding the set's locale list, then one StringTable for each locale whose
 * binary could be built. parse hides every parse failure behind a null result. Each bank write
 * follows the same requestIndex, storeResource, releaseResource order.
 */
package app.resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.util.ObjectBlockList;
import app.resource.ResourceBank;
import localization.ResourcePaths;
import localization.StringTable;
import xml.util.XmlUtils;
import xmldata.XmlDataObject;

public class ResourceSetFile extends XmlDataObject {
	private ObjectBlockList sets;

	protected ResourceSetFile(XmlPullParser parser, byte[] buf)
		throws IOException, XmlPullParserException
	{
		InputStream in;
		
		in = new ByteArrayInputStream(buf);
		
		// The buffer is decoded as UTF-8 before the set elements are read.
		parser.setInput(in, "UTF-8");

		sets = ResourceSetData.parseResourceSet(parser);
	}
	
	public static ResourceSetFile parse(byte[] buf) {
		XmlPullParser parser;
		ResourceSetFile result;
		
		parser = XmlUtils.newPullParser();

		result = null;

		// Any exception, including the IllegalArgumentException and IllegalStateException thrown
		// by attribute checks, makes parse return null.
		try {
			result = new ResourceSetFile(parser, buf);
		} catch (Exception exc) {
			// parser returns null on errors
		}
		
		return result;
	}
	
	public int getSetCount() {
		// A missing list counts as zero sets.
		return (sets == null) ? 0 : sets.size();
	}
	
	public final ResourceSetData getSet(int idx) {
		return (ResourceSetData) sets.get(idx);
	}

	public void writeTo(ResourceBank bank) {
		ResourceSetData set;
		StringTable table;
		String setName, locale, meta;
		String[] locales;
		byte[] data;
		int count, i, j, numLocales, resId;
		
		count = getSetCount();
		
		for (i = 0; i < count; ++i) {
			set = getSet(i);

			// add meta for set
			setName = set.getSetName();
			meta = ResourcePaths.getMetaPath(setName);
			// The meta resource is keyed by a path derived from the set name.
			resId = bank.requestIndex(meta, 7, 0);

			bank.storeResource(resId, set.getLocales(), 10);

			bank.releaseResource(resId, true);
			
			//------------------------------------------------------------
			// Create and write StringTable for each locale
			
			locales = set.getLocales();
			
			// After parsing, a set's locale array is never null, so an empty one simply skips this
			// loop.
			for (j = 0, numLocales = locales.length; j < numLocales; ++j) {
				locale = locales[j];
				
				data = set.buildBinary(locale);
				
				// buildBinary returns null when no entry matches or an IOException occurs, and
				// such a locale gets no table.
				if (data != null) {
					table = new StringTable(setName, locale, data);
					
					// Each table is stored under a path built from both the set name and the
					// locale.
					resId = bank.requestIndex(ResourcePaths.getFilePath(setName, locale),
							6, 0);
					
					bank.storeResource(resId, table, 10);
					
					bank.releaseResource(resId, true);
				}
			}
		}
	}
}
