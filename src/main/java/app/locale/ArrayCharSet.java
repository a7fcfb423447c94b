/*
 * Character set backed by an explicit array: a character's index is its array position, and size
 * is the array length.
 */
package app.locale;

import ads.util.ArrayOps;

public class ArrayCharSet extends CharSet
{
	// ========
	// Instance Fields
	// ==============
	private final char[] chars ;

	// ============
	// Instance Methods
	// ========================

	public ArrayCharSet( char[] chars )
	{
		// The array reference is kept as given, so later writes to it change this set.
		this.chars = chars ;
	}

	public final char charAt( int index )
	{
		return this.chars[ index ] ;
	}

	public final int indexOf( char char1 )
	{
		return ArrayOps.indexOfChar( this.chars, char1 ) ;
	}

	public int size()
	{
		return this.chars.length ;
	}

}
