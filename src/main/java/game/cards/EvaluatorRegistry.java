package game.cards;

import ads.util.IntBlockList;
import ads.util.ObjectBlockList;

import app.resid.NamedLookup;

import game.mj.MjDeck;

/**
 * Helpers for registering default deck/spec instances and copying indexed cards.
 */
public abstract class EvaluatorRegistry
{
/**
 * Register standard out-of-the-box card specs into the provided registry list.
 */
public static void registerDefaults( ObjectBlockList reg )
{
	registerIfAbsent( reg , "S52" );
	registerIfAbsent( reg , "S40" );
	registerIfAbsent( reg , "ALPHA" );
	registerIfAbsent( reg , "MJ" );
}

public static void registerIfAbsent( ObjectBlockList reg , String name )
{
	// Existing names are left alone, so calling registerDefaults twice adds nothing. Unknown names
	// are skipped at the null check below.
	if ( NamedLookup.findNamed( reg , name , 0 ) == null )
	{
		CardSpec spec = createByName( name );
		if ( spec != null )
		{
			reg.add( spec );
		}
	}
}

/**
 * @return A new spec for the given name, or null if the name is not known.
 */
public static CardSpec createByName( String name )
{
	// Matching is exact and case-sensitive, and name must not be null.
	if ( name.equals( "S52" ) )
		return new StandardDeck();
	if ( name.equals( "S40" ) )
		return new ItalianDeck();
	if ( name.equals( "ALPHA" ) )
		return new AlphabetDeck();
	if ( name.equals( "MJ" ) )
		return new MjDeck();
	return null;
}

/**
 * Copy all cards from {@code source} whose index is listed in {@code ks} to {@code out}.
 * 
 * @return The number of cards copied.
 */
public static int copyMatching( ObjectBlockList source , IntBlockList ks , ObjectBlockList out )
{
	int cnt = 0;
	for ( int i = 0 , almost = source.size() ; i < almost ; i++ )
	{
		Indexed card = ( Indexed ) source.get( i );
		// Every element of source must implement Indexed. Each card is added at most once, even if
		// its index appears in ks more than once.
		if ( ks.indexOf( card.index() ) != -1 )
		{
			out.add( card );
			cnt++;
		}
	}
	return cnt;
}
}
