/*
 * Contiguous character range from start to end inclusive, worked out arithmetically without
 * storing the characters.
 */
package app.locale;

public class RangeCharSet extends CharSet
{
	private final char start ;
	private final char end ;
	private final int size ;

	// ============
	// Constructors
	// =======================

	public RangeCharSet( char start, char end )
	{
		this.start = start ;
		this.end = end ;
		// Both bounds count, so 'a' to 'z' gives 26.
		this.size = end - start + 1 ;
	}

	// ============
	// Methods
	// ======================

	public final char charAt( int index )
	{
		return ( char )( this.start + index ) ;
	}

	public final int indexOf( char char1 )
	{
		// Characters before start give a negative index and those past end give one at least size,
		// so both return -1.
		int index = char1 - this.start ;
		if ( index >= 0 && index < this.size )
			return index ;
		else return -1 ;
	}

	public final int size()
	{
		return this.size ;
	}

}
