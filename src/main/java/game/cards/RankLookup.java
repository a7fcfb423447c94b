/*
 * Maps card names to codes and back through the card spec at the head of the given list. A name is
 * first looked up among the list's cards; failing that, it is parsed as a decimal number and
 * checked by the spec, and any other text gives code 0.
 */
package game.cards;

import ads.collections.CodeTable;
import ads.util.ObjectBlockList;

/**
 * A direct code-lookup table for CardSpec objects.
 */
public class RankLookup extends CodeTable
{
private final CardSpec evaluator;
private final ObjectBlockList cards;

public RankLookup( ObjectBlockList idxtable )
{
	// The first element must be a CardSpec, or this cast throws.
	evaluator = ( CardSpec ) idxtable.firstElement();
	this.cards = idxtable;
}

@Override
public int codeOf( String name )
{
	int result = evaluator.findCardIndex( cards , name );
	if ( result == -1 )
	{
		result = 0;

		try
		{
			int cardIndex = Integer.parseInt( name );
			result = evaluator.validOrZero( cardIndex );
		} catch ( NumberFormatException e )
		{
			// Not a number: the code stays 0.
		}
	}

	return result;
}

@Override
public String nameOf( int code )
{
	return evaluator.cardName( code );
}

@Override
public int maxCode()
{
	// Codes run from 0 to the card total minus one; with 52 cards, maxCode is 51.
	return evaluator.getCardTotal() - 1;
}
}
