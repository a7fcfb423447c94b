/*
 * Abstract indexed character set; subclasses map indices 0 to size()-1 to characters and back.
 */
package app.locale;

public abstract class CharSet
{
	public static int totalSize( CharSet[] items )
	{
		int total = 0 ;
		// ---------
		int i = 0 ;
		// Sums every member's size; an empty array gives 0.
		while ( i < items.length )
		{
			CharSet charSet = items[ i ] ;
			total += charSet.size() ;
			i ++ ;
		}
		return total ;
	}

	public abstract char charAt( int index ) ;
	public abstract int indexOf( char char1 ) ;
	public abstract int size() ;

}
