package app.resid;

import ads.util.ObjectBlockList;

public abstract class ResourceIds {
	/**
	 * Packs four characters into a 32-bit integer.
	 * 
	 * @param c1 the first byte of the result
	 * @param c2 the second byte of the result 
	 * @param c3 the third byte of the result
	 * @param c4 the fourth byte of the result
	 * @return a fused 32-bit integer
	 */
	public static int packChars(char c1, char c2, char c3, char c4) {
		int i1, i2, i3, i4;
		
		// Each char must be at most 0xFF, or it spills into the next higher byte. c1 ends up in
		// bits 31-24.
		i1 = ((int) c1) << 24;
		i2 = ((int) c2) << 16;
		i3 = ((int) c3) << 8;
		i4 = (int) c4;

		return i1 | i2 | i3 | i4;
	}

	/**
	 * Looks up a string from the given table.
	 * 
	 * @param table the lookup table
	 * @param id the four-char identifier
	 * @param lang the language id
	 * @return the looked-up string
	 */
	public static String lookupString(StringTable table, int id, int lang) {
		// Tries suffixes 00, 01, 02 and so on, and keeps the last string found before the first
		// null or "#ERR#" answer. With 00 and 01 present but not 02, the 01 string is returned.
		String result = null;
		String res;
		int sid = 0;

		do {
			res = table.lookupPair(makeIdAt(id, sid), lang);
			if ((res != null) && (!"#ERR#".equals(res))) {
				result = res;
				++sid;
			} else {
				sid = -1;
			}
		} while (sid >= 0);

		// "#ERR#" is returned when even suffix 00 is missing.
		if (result == null) {
			result = "#ERR#";
		}

		return result;
	}

	/**
	 * Searches a list for an object having the given 32-bit identifier.
	 * 
	 * @param list the non-null list in which to search
	 * @param idKey the 32-bit identifier to search for
	 * @return the object with the identifier key <code>idKey</code>, or null
	 * 	if none is found
	 */
	public static HasId findInList(ObjectBlockList list, int idKey) {
		int index;
		
		index = indexOfId(list, idKey);

		// The cast cannot fail, because indexOfId only returns indexes of HasId elements.
		return (index == -1) ? null : (HasId) list.get(index);
	}

	/**
	 * Searches a list for an object having the given 32-bit identifier.
	 * 
	 * @param array the non-null array in which to search
	 * @param idKey the 32-bit identifier to search for
	 * @return the object with the identifier key <code>idKey</code>, or null
	 * 	if none is found
	 */
	public static HasId findInArray(HasId[] array, int idKey) {
		int index;
		
		index = indexOfIdFrom(array, idKey, 0);
		
		return (index == -1) ? null : array[index];
	}
	
	/**
	 * Returns the index of an object in a list having the given id, or
	 *  -1 if no such object is present in the list.
	 * 
	 * @param list the list in which to search for the object
	 * @param idKey the four byte identifier of the object to search for
	 * @return the index of the object having <code>idKey</code>, or
	 * 	-1 if no such object exists
	 */
	public static int indexOfId(ObjectBlockList list, int idKey) {
		int index, size;
		HasId obj;
		
		size = list.size();
		
		for (index = 0; index < size; ++index) {
			obj = (HasId) list.get(index);
			
			// Null slots are skipped and the first match wins. A non-HasId element throws
			// ClassCastException.
			if ((obj != null) && (obj.getId() == idKey)) {
				return index;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the index of the first object at or after <code>start</code>
	 *  having the given id, or -1 if there is none.
	 * 
	 * @param array the array in which to search for the id
	 * @param idKey the id to search for
	 * @param start the index at which the search begins
	 * @return the index of the object having <code>idKey</code>, or -1
	 */
	public static int indexOfIdFrom(HasId[] array, int idKey, int start) {
		HasId obj;
		
		// A start at or past the end returns -1. A negative start throws.
		for (int i = start; i < array.length; ++i) {
			obj = array[i];
			
			if ((obj != null) && (obj.getId() == idKey)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the byte at position <code>idx</code> in the given integer,
	 *  counted from the most significant byte.
	 * 
	 * @param compoundInt a 32-bit integer with four packed bytes
	 * @param idx the position of the byte, 0 being the most significant
	 * @return the byte at position <code>idx</code> in <code>compoundInt</code>
	 */
	public static char byteAt(int compoundInt, int idx) {
		int shift = (3 - idx) * 8;
		// The mask drops sign-extended bits, so byteAt(0x80000000, 0) is 0x80.
		int b = (compoundInt >> shift) & 0xFF;
		return (char) b;
	}
	
	public static int pack(int left, int right) {
		// right must be in 0..0xFFFF. For example, pack(1, 2) is 0x00010002, and a negative right
		// overwrites the high word.
		return (left << 16) | right;
	}
	
	/**
	 * Creates a four-byte compound integer from two characters and an
	 *  integer.
	 * 
	 * @param c0 the first character of the four bytes
	 * @param c1 the second character of the four bytes
	 * @param number the numeric identifier for the string
	 * @return a four-byte compound integer from two characters and an
	 *  integer
	 */
	public static int makeId(char c0, char c1, int number) {
		char c2, c3;
		
		// Two decimal digits, valid for 0..99. makeId('A', 'B', 7) packs 'A', 'B', '0', '7'.
		c2 = (char) (('0' + (number / 10)));
		c3 = (char) ('0' + (number % 10));

		return packChars(c0, c1, c2, c3);
	}

	public static int makeIdAt(int id, int idx) {
		// Keeps the two high bytes of id and replaces the low two with the digits of idx.
		return makeId(byteAt(id, 0), byteAt(id, 1), idx);
	}
	
	/**
	 * Fills the given array with consecutive identifiers made from the
	 *  first two bytes of <code>tableId</code> and the numbers starting
	 *  at <code>startIdx</code>.
	 * 
	 * @param tableId the four-byte table identifier
	 * @param startIdx the number of the first identifier
	 * @param array the array to fill
	 * @return the filled array
	 */
	public static int[] fillIds(int tableId, int startIdx, int[] array) {
		for (int i = 0; i < array.length; ++i) {
			array[i] = makeIdAt(tableId, startIdx + i);
		}
		
		return array;
	}

	/**
	 * Returns the high word of this int (bits 31-16)
	 * 
	 * @param anInt an int that identifies a value
	 * @return the high short of this int
	 */
	public static int highWord(int anInt) {
		// The unsigned shift plus the mask gives 0..65535, even for negative ints.
		return 0xFFFF & (anInt >>> 16);
	}

	/**
	 * Returns the low word of this int (bits 15-0)
	 * 
	 * @param anInt an int that identifies a value
	 * @return the low short of this int
	 */
	public static int lowWord(int anInt) {
		return 0xFFFF & anInt;
	}

	/**
	 * Inverse of packChars: each byte becomes one char, high byte first.
	 */
	public static String toFourCharString(int anInt) {
		StringBuilder buf;
		
		buf = new StringBuilder();

		buf.append((char) (anInt >>> 24 & 0xFF));
		buf.append((char) (anInt >>> 16 & 0xFF));
		buf.append((char) (anInt >>> 8 & 0xFF));
		buf.append((char) (anInt & 0xFF));
		
		return buf.toString();
	}
	
	public static int fromString(String id) {
		int result, len;
		
		len = id.length();
		// Short ids are left-padded with spaces, so "AB" packs as "  AB". Chars past the fourth
		// are ignored, and a null id throws NullPointerException.
		while (len < 4) {
			id = ' ' + id;
			++len;
		}
		
		result = ((int) id.charAt(0)) << 24;
		result |= ((int) id.charAt(1)) << 16;
		result |= ((int) id.charAt(2)) << 8;
		result |= ((int) id.charAt(3));
		
		return result;
	}
}
