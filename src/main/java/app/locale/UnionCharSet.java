/*
 * Concatenates several character sets into one index space; each member's indices follow those of
 * the members before it, so the size is their total.
 */
package app.locale;

public class UnionCharSet extends CharSet
{
	// ========
	// Instance Fields
	// ==============
	private final CharSet[] sets ;
	private final int size ;

	// ============
	// Constructors
	// ===========================

	public UnionCharSet( CharSet[] sets )
	{
		this.sets = sets ;
		// Computed once, so members must keep their sizes for charAt and indexOf to stay
		// consistent with it.
		this.size = CharSet.totalSize( sets ) ;
	}

	// ============
	// Methods
	// ======================

	public char charAt( int index )
	{
		int startIndex = 0 ;
		// ---------
		int i = 0 ;
		while ( i < this.sets.length )
		{
			CharSet charSet = this.sets[ i ] ;
			int setSize = charSet.size() ;
			// With members of sizes 3 and 26, index 5 misses the first range (0 to 2) and lands at
			// local index 2 of the second.
			if ( index >= startIndex && index < startIndex + setSize )
				return charSet.charAt( index - startIndex ) ;
			startIndex += setSize ;
			i ++ ;
		}
		// no match
		return '\0' ;
	}

	public int indexOf( char char1 )
	{
		int delta = 0 ;
		int i = 0 ;
		while ( i < this.sets.length )
		{
			CharSet charSet = this.sets[ i ] ;
			int index = charSet.indexOf( char1 ) ;
			// The earliest member holding the character wins, so a character present in two
			// members reports its first position.
			if ( index != -1 )
				return delta + index ;
			delta += charSet.size() ;
			i ++ ;
		}
		return -1 ;
	}

	public final int size()
	{
		return this.size ;
	}

}
