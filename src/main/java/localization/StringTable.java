/*
 * Holds one locale's strings, parsed from a blob made of a header of key and packed type/offset
 * pairs followed by a UTF-8 data section. Lookups search the keys and fall back through the parent
 * chain that loadEntryChain links.
 */
package localization;

import ads.util.ArrayOps;
import ads.view.Element;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A table of translated strings, loaded by {@link LocalizedResources}.
 */
public class StringTable extends Element {
	/**
	 * A found string, paired with the locale of the table in the chain that held it.
	 */
	class Entry {
		final String value;
		final String language;
		public Entry(String value, String language) {
			this.value = value;
			this.language = language;
		}
	}

	private final String name2;
	private final String locale;
	
	
	private int[] keys;
	private int[] offsets;
	private byte[] types;
	private byte[] data;
	private byte[] raw;
	
	private StringTable parent;

	public StringTable(String name2, String locale, byte[] raw) {
		super(1800);
		this.name2 = name2;
		this.locale = locale;
		parseHeader(raw);
		this.raw = raw;
	}
	
	private String readString(int index) {
		int offset = offsets[index];
		// A string runs up to the next entry's offset or to the end of the data, so offsets must
		// ascend in entry order.
		int nextOffset = index < (offsets.length - 1) ? offsets[index + 1] : data.length;
		String s = null;
		try {
			s = new String(data, offset, nextOffset - offset, "UTF-8");
		} catch (UnsupportedEncodingException e) { }
		return s;
	}
	

	Entry findEntry(int id) {
		int index = ArrayOps.indexOfInt(keys, id);
		// Only a missing key falls through to the parent; a key of any type other than 1 gives
		// null.
		if (index == -1) {
			return parent == null ? null : parent.findEntry(id);
		} else if (types[index] == 1) {
			return new Entry(readString(index), locale);
		} else {
			return null;
		}
	}

	protected void parseHeader(byte[] data) {
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(is);
		try {
			dis.readInt();
			// The second int is the header size, and data starts 8 bytes after it. Pairs are 8
			// bytes each, one less than fit: for a value of 24, data starts at byte 32 and 2
			// entries are read.
			int offset = dis.readInt() + 8;
			int count = (offset - 8) / 8 - 1;
			int[] keys = new int[count];
			int[] offsets = new int[count];
			byte[] types = new byte[count];
			for (int i = 0;i < count;i++) {
				keys[i] = dis.readInt();
				int typeOffset = dis.readInt();
				// The top byte is the type; the low 24 bits are an absolute offset, turned into
				// one relative to the data section.
				types[i] = (byte)(typeOffset >> 24);
				int value = typeOffset & 0xffffff;
				offsets[i] = value - offset; 
			}
			byte[] dataSection = new byte[data.length - offset];
			System.arraycopy(data, offset, dataSection, 0, dataSection.length);
			this.keys = keys;
			this.types = types;
			this.offsets = offsets;
			this.data = dataSection;
		} catch (IOException e) { }
	}

	public void setParent(StringTable parent) {
		this.parent = parent;
	}

	protected byte[] getRaw() {
		return raw;
	}
}
