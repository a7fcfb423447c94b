package game.cards;

import ads.util.IntBlockList;

/**
 * CardGroupState that also sorts the held ranks into buckets.
 * <p>
 * When a card is added, its rank {@code rankOfCyclic(card)} moves from bucket {@code n - 1} to
 * bucket {@code n}, where {@code n} is the rank's count before the card was added. {@link #redistribute}
 * flags a rank in a given slot once enough cards of it are held.
 */
public abstract class BucketedCardList extends CardGroupState
{
private IntBlockList[] buckets;

public BucketedCardList( CardSpec evaluator , int groupX , int groupY , int minCapacity ,
                         int bucketCount )
{
	super( evaluator , groupX , groupY , minCapacity );
	int ranks = evaluator.getRanksPerSuit();
	int w;
	buckets = new IntBlockList[ bucketCount ];
	for ( int i = 0 ; i < bucketCount ; i++ )
	{
		// Both arguments are half the ranks per suit, so 13 ranks give IntBlockList(6, 6).
		buckets[ i ] = new IntBlockList( w = ranks / 2 , w );
	}
}

@Override
public void reset()
{
	super.reset();
	for ( int i = 0 ; i < buckets.length ; i++ )
	{
		buckets[ i ].clear();
	}
}

/**
 * @return The number of ranks in the indexed bucket.
 */
protected final int sizeAt( int idx )
{
	return buckets[ idx ].size();
}

@Override
public boolean addCard( int card )
{
	int rank = getSpec().rankOfCyclic( card );
	// The count before this card is added is the bucket the rank enters. Bucket i therefore holds
	// ranks with i + 1 cards held. For example, the first card of a rank goes to bucket 0, and the
	// second moves it to bucket 1.
	int bid = getRankCount( rank );

	// The range check runs first, so super.addCard is never called for a rank already held
	// bucketCount times; such cards are rejected.
	if ( ( bid < buckets.length ) && super.addCard( card ) == true )
	{
		buckets[ bid ].addSorted( rank );

		// Bucket 0 has no lower bucket, so a rank's first card only adds.
		if ( bid > 0 )
		{
			buckets[ bid - 1 ].remove( rank );
		}

		return true;
	} else
	{
		return false;
	}
}

/**
 * Discard the old contents of this object and replace it with data copied from the given object.
 * The bucket lists' contents are copied, so each object keeps its own lists.
 */
@Override
public void copyFrom( CardGroupState other )
{
	super.copyFrom( other );
	IntBlockList[] otherbuckets = ( ( BucketedCardList ) other ).buckets;
	IntBlockList[] mybuckets = buckets;
	// The lists are filled slot by slot, so other must be a BucketedCardList with at least as
	// many buckets.
	for ( int i = 0 ; i < mybuckets.length ; i++ )
	{
		mybuckets[ i ].clear();
		mybuckets[ i ].addAll( otherbuckets[ i ] );
	}
}

/**
 * Flags a rank in {@code dealt} once enough cards of it are held. If the count of rank
 * {@code priority} is at least {@code cutoff} and the rank is not flagged in {@code dealt} yet, it
 * is flagged with its count and the cards of that rank are collected from the used cards into
 * {@code dealt}'s cards.
 * 
 * @param dealt
 *            The slot to flag the rank in and to collect the cards into.
 * @param cutoff
 *            Counts less than this are ignored.
 * @param priority
 *            The rank to check.
 */
protected final void redistribute( FlaggedCardSlot dealt , int cutoff , int priority )
{
	int cur = getRankCount( priority );

	// The flag check keeps a rank's cards from being collected twice into the same slot.
	if ( cur >= cutoff && dealt.isFlagged( priority ) == false )
	{
		dealt.addFlagged( priority , cur );
		collectRank( getUsedCards() , dealt.getCards() , priority , cur );
	}
}
}
