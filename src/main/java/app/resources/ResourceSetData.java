/*
 * Holds one named set of resource entries parsed from a set element and turns those entries into a
 * binary table for one locale. readAttributes requires a setname, parses the child resources,
 * checks the closing tag and then computes the union of all entry locales once. buildBinary writes
 * an 8-byte header, an offset table with one 8-byte row for each entry that has a value in the
 * locale plus an end row, then the joined value bytes, all in entry order.
 */
package app.resources;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.sort.ValueSupplier;

import ads.util.ObjectBlockList;
import localization.ResourcePaths;
import strutil.TextUtils;
import xmldata.XmlDataObject;

public class ResourceSetData extends XmlDataObject {
	private static final ValueSupplier FACTORY;

	static {
		FACTORY = new ResourceSetFactory();
	}
	
	private ObjectBlockList resources;
	private String setName;
	private String[] locales;
	
	public static ObjectBlockList parseResourceSet(XmlPullParser parser)
		throws IOException, XmlPullParserException {
		return XmlDataObject.readList(parser, FACTORY, null, "set",
				null, 32, 12);
	}

	/**
	 * Joins entry locales in first-seen order and skips repeats across entries, whereas
	 * ResourceEntry throws on repeats within one entry; entries with no locales add nothing, and
	 * an empty set yields an empty array rather than null.
	 */
	private String[] collectLocales() {
		ResourceEntry res;
		ObjectBlockList result;
		String[] locales, resLocales;
		int numres, j, numLocales, i;
		
		result = new ObjectBlockList(10, 10);
		
		for (i = 0, numres = getResourceCount(); i < numres; ++i) {
			res = getResource(i);
			
			resLocales = res.getLocales();
			
			if (resLocales != null) {
				for (j = 0, numLocales = resLocales.length; j < numLocales; ++j) {
					if (!TextUtils.containsInList(result, resLocales[j])) {
						result.add(resLocales[j]);
					}
				}
			}
		}
		
		locales = new String[result.size()];
		
		result.copyTo(locales);
		
		ResourcePaths.moveEmptyToFront(locales);
		
		return locales;
	}

	private void writeEntryHeader(DataOutputStream stream, int id, int type, int offset)
		throws IOException {
		stream.writeInt(id);
		// A row is two ints: the id, then the type in the top byte and the offset in the low 24
		// bits, so offsets must stay below 2^24 to keep clear of the type byte.
		stream.writeInt((type << 24) | offset);
	}

	public byte[] buildBinary(String locale) {
		ByteArrayOutputStream tableStream, valuesBuf;
		DataOutputStream tableStreamX, valuesBufX;
		ResourceEntry res;
		ResourceValue value;
		byte[] values;
		byte[] table;
		byte[] data;
		byte[] strBytes;
		String str;
		int numStrings, i, j, index, type;
		
		try {
			// count resources with values in the given locale
			for (i = 0, j = 0, numStrings = getResourceCount(); i < numStrings; ++i) {
				// This first pass counts the rows so the table size, and with it where the value
				// bytes start, is known before any row is written.
				if (getResource(i).findValue(locale) != null) {
					++j;
				}
			}

			if (j > 0) {
				tableStream = new ByteArrayOutputStream();
				valuesBuf = new ByteArrayOutputStream();

				tableStreamX = new DataOutputStream(tableStream);
				valuesBufX = new DataOutputStream(valuesBuf);

				// write table header
				tableStreamX.writeByte('G');
				tableStreamX.writeByte('L');
				tableStreamX.writeByte('O');
				tableStreamX.writeByte(16);
				// write index offset
				index = (j + 1) * 4 * 2;
				// (j + 1) rows of 8 bytes, one per matching entry plus the end row, is the table
				// size without the header; j = 2 gives 24.
				tableStreamX.writeInt(index);
				
				// Adding the header turns index into the absolute position of the first value
				// byte, since values are appended right after the table: for j = 2 that is 8 + 24
				// = 32.
				index += 8; // header size
				
				for (i = 0, strBytes = null; i < numStrings; ++i) {
					res = getResource(i);
					value = res.findValue(locale);

					if (value != null) {
						type = res.first();
						// The offset is the table end plus the bytes written so far; the row is
						// written before this entry's bytes, so valuesBuf.size() does not yet
						// include them.
						writeEntryHeader(tableStreamX, res.getId(), type, index + valuesBuf.size());
						
						switch (type) {
						case 1:
							// Strings are stored as UTF-8 with no length or terminator; their
							// length is the gap to the next row's offset.
							str = value.getValue();
							strBytes = str.getBytes("UTF-8");
							break;
							
						case 16:
						// Binary and unknown types add no bytes, so their offset equals the next
						// row's offset.
						default:
							strBytes = null;
							break;
						}
						
						if (strBytes != null) {
							valuesBufX.write(strBytes);
						}
					}
				}

				// The end row, with id Integer.MIN_VALUE and type 0, records where the value bytes
				// end, which gives the last entry its length; values "ab" and "cde" after a
				// 32-byte table give offsets 32, 34 and 37.
				writeEntryHeader(tableStreamX, Integer.MIN_VALUE, 0, index + valuesBuf.size());

				tableStreamX.close();
				valuesBufX.close();

				table = tableStream.toByteArray();
				values = valuesBuf.toByteArray();

				// The result is the table followed directly by the value bytes, matching the
				// offsets written above.
				data = new byte[table.length + values.length];

				System.arraycopy(table, 0, data, 0, table.length);
				System.arraycopy(values, 0, data, table.length, values.length);

				return data;
			} else {
				// No entry has a value in this locale, so there is no table to build.
				return null;
			}
		} catch (IOException exc) {
			// An IOException, including the one getBytes can raise for a named charset, also
			// yields null.
			return null;
		}
	}
	
	@Override
	protected boolean applyAttribute(String name, String value) {
		boolean result;
		
		result = super.applyAttribute(name, value);
		
		if (!result) {
			// setname is the only attribute this class adds on top of the superclass.
			if (name.compareTo("setname") == 0) {
				setName = value;
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public void readAttributes(XmlPullParser parser,
			Object context) throws IOException,
			XmlPullParserException {
		super.readAttributes(parser, context);

		if (setName == null) {
			// Every set must carry a setname.
			throw new IllegalArgumentException("ResourceSetXmlData(): 'setname' parameter not defined!");
		}
		
		resources = ResourceEntry.parseEntries(parser);

		// Parsing must end on this set's closing tag; otherwise require throws an
		// XmlPullParserException.
		parser.require(XmlPullParser.END_TAG, null, "set");
		
		// Locales are computed once here, after the resources exist, so getLocales just returns
		// the stored array.
		locales = collectLocales();
	}

	public final int getResourceCount() {
		// Valid only after readAttributes has filled the resources list.
		return resources.size();
	}
	
	public final ResourceEntry getResource(int idx) {
		return (ResourceEntry) resources.get(idx);
	}

	public final String getSetName() {
		return setName;
	}

	public final String[] getLocales() {
		return locales;
	}
}
