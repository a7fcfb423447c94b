package app.locale;

import app.resid.ResourceIds;

import strutil.TextUtils;

public class LocaleUtil
{
	public static final String combine( String lang, String country )
	{
		// A null country gives the language alone; "en" and "US" give "en-US".
		if ( country == null )
			return lang ;
		else return lang + "-" + country ;
	}

	public static String joinAll( String[] codes )
	{
		return TextUtils.joinWithChar( codes, ' ' ) ;
	}

	public static String defaultLocales()
	{
		String[] codes = {
			"en",
			"fr",
			"de",
			"es",
			"pt" } ;
		// The list is joined with spaces, the form that splitLocales reads back.
		return joinAll( codes ) ;
	}

	public static final String findFirst( String[] all, String code )
	{
		// The first entry is the most specific match, since filterByList lists a code before its
		// parents.
		String[] applicable = filterByList( all, code ) ;
		if ( applicable == null || applicable.length == 0 )
			return null ;
		else return applicable[ 0 ] ;
	}

	/**
	* Return the country/region portion of a five-character locale code, or null.
	*/
	public static String countryPart( String locale )
	{
		// Assumes two language letters and a one-character delimiter: "es-MX" gives "MX".
		if ( locale.length() != 5 )
			return null ;
		else return locale.substring( 3, 5 ) ;
	}

	/**
	* Return the language portion of a two- or five-character locale code.
	*/
	public static String languagePart( String locale )
	{
		// Any length other than 2 takes the first two characters; a string shorter than 2 throws.
		if ( locale.length() != 2 )
			return locale.substring( 0, 2 ) ;
		else return locale ;
	}

	/**
	* Fill an array with items matching the given code, in order of precedence.
	* @param available
	* list of locales supported
	* @param code
	* a 2- or 5-character locale code; eg, "es-mx" or "es"
	* @return match array or null
	*/
	public static final String[] filterByList( String[] available, String code )
	{
		// At most three matches fit: for "es-mx" the walk is "es-mx", then "es", then the empty
		// string, then null.
		String[] applicable = new String[ 3 ] ;
		int count = 0 ;
		// ---------------
		while ( code != null )
		{
			int index = TextUtils.indexOfInArray( available, code ) ;
			if ( index != -1 )
			{
				applicable[ count ] = code ;
				count ++ ;
			}
			// Walks from specific to general, so earlier array entries take precedence.
			code = parentOf( code ) ;
		}
		// Null when nothing matched; otherwise the array is trimmed to the match count, so it
		// holds no trailing nulls.
		if ( count == 0 )
			applicable = null ;
		else if ( count != 3 )
		{
			String[] trimmed = new String[ count ] ;
			System.arraycopy( applicable, 0, trimmed, 0, count ) ;
			applicable = trimmed ;
		}
		return applicable ;
	}

	public static final String parentOf( String locale )
	{
		int len = locale.length() ;
		// Longer codes drop to their language, a language drops to the empty string, and shorter
		// strings end the walk with null.
		if ( len > 2 )
			return locale.substring( 0, 2 ) ;
		else if ( len == 2 )
			return "" ;
		else return null ;
	}

	/**
	* Return the leading pair of uppercase characters if present, else the
	* final pair of uppercase characters if present, else null.
	*
	* @param code country or locale code
	* @return the regional code or null
	*/
	public static final String regionSuffix( String code )
	{
		int len = code.length() ;
		if ( len < 2 )
			return null ;
		// A leading uppercase pair wins, and a bare two-letter code is returned as is; otherwise
		// the last two characters are tested, so "en-US" gives "US".
		if ( Character.isUpperCase( code.charAt( 0 ) ) && Character.isUpperCase( code.charAt( 1 ) ) )
			return len != 2 ? code.substring( 0, 2 ) : code ;
		len -= 2 ;
		if ( Character.isUpperCase( code.charAt( len ) ) && Character.isUpperCase( code.charAt( len+1 ) ) )
			return code.substring( len ) ;
		else return null ;
	}

	/**
	* Locate a locale matching the given region code.
	*
	* @param code
	* a two-letter lowercase language code, such as "de"
	* @param region
	* country or locale code
	*/
	public static final String matchLocale( String code, String region )
	{
		String locale = null ;
		// ----
		if ( LocaleUtil.isLanguageCode( code ) )
		{
			// Only a lowercase two-letter language is combined; the region may be a bare country
			// or a full locale.
			region = LocaleUtil.regionSuffix( region ) ;
			if ( region != null )
				locale = LocaleUtil.combine( code, region ) ;
		}
		return locale ;
	}

	/**
	* Return the locale combining the language and region codes, or "en".
	*/
	public static final String resolveLocale( String code, String region )
	{
		String locale = LocaleUtil.matchLocale( code, region ) ;
		if ( locale != null )
			return locale ;
		else return "en" ;
	}

	/**
	* Decode a locale code from a four-character id.
	* <p>
	* EXAMPLES:<br/>
	* "enUS" gives "en-US"<br/>
	* "en__" gives "en"
	* </p>
	*/
	public static String localeFromId( int id )
	{
		// A country pair of "__" marks a language-only id, the form localeHash writes for
		// two-letter codes.
		String key = ResourceIds.toFourCharString( id ) ;
		String lang = key.substring( 0, 2 ) ;
		String country = key.substring( 2, 4 ) ;
		if ( ! country.equals( "__" ) )
			lang = LocaleUtil.combine( lang, country ) ;
		return lang ;
	}

	public static final boolean isCountryCode( String code )
	{
		if ( code.length() != 2 )
			return false ;
		else return Character.isUpperCase( code.charAt( 0 ) ) && Character.isUpperCase( code.charAt( 1 ) ) ;
	}

	public static final boolean isLanguageCode( String code )
	{
		if ( code.length() != 2 )
			return false ;
		else return Character.isLowerCase( code.charAt( 0 ) ) && Character.isLowerCase( code.charAt( 1 ) ) ;
	}

	/**
	* Return true if it is a two-character language code or a five-character
	* locale code, with hyphen or underscore delimiter.
	*/
	public static boolean isLocaleTag( String text )
	{
		int len = text.length() ;
		if ( len == 2 )
			return isLanguageCode( text ) ;
		if ( len != 5 )
			return false ;
		char delim = text.charAt( 2 ) ;
		if ( delim != '-' && delim != '_' )
			return false ;
		// The language must be lowercase and the country uppercase, so "en_us" is rejected.
		boolean valid = isLanguageCode( text.substring( 0, 2 ) ) ;
		if ( valid )
			valid = isCountryCode( text.substring( 3, 5 ) ) ;
		return valid ;
	}

	/**
	* Encode a locale code as a four-character id.
	* @param locale a locale code, such as "en" or "en-US"
	* @return the id of "enUS" or "en__"; a fixed value for other lengths
	*/
	public static int localeHash( String locale )
	{
		String key ;
		// -------------
		int len = locale.length() ;
		// Five-character codes drop the delimiter: "en-US" becomes the key "enUS".
		if ( len == 5 )
			key = LocaleUtil.languagePart( locale ) + LocaleUtil.countryPart( locale ) ;
		else if ( len == 2 )
			key = LocaleUtil.languagePart( locale ) + "__" ;
		else return 589505315 ;
		// Every length other than 2 or 5 returns the same fixed id.
		return ResourceIds.fromString( key ) ;
	}

	/**
	* Split a space-separated list of locale codes.
	*/
	public static String[] splitLocales( String list )
	{
		return TextUtils.split( list, ' ', false ) ;
	}

}
