package game.cards;

import app.property.PropertyUtil;

/**
 * Static key-transform helpers for hand evaluation.
 */
public abstract class HandKeys
{
/**
 * Qualifies {@code key} with the {@code HANDRANK} key of {@code specKey}.
 */
public static String decodeRank( String specKey , String key )
{
	return PropertyUtil.qualify( key , rankKey( specKey ) );
}

/**
 * Qualifies {@code key} with the {@code HANDRESULT} key of {@code specKey}.
 */
public static String decodeResult( String specKey , String key )
{
	return PropertyUtil.qualify( key , resultKey( specKey ) );
}

/**
 * The spec key comes first. rankKey and resultKey pass HANDRANK or HANDRESULT as that key, so
 * decodeRank qualifies with joinKey("HANDRANK", specKey).
 */
public static String transformKey( String specKey , String key )
{
	return PropertyUtil.joinKey( specKey , key );
}

public static String rankKey( String key )
{
	return transformKey( "HANDRANK" , key );
}

public static String resultKey( String key )
{
	return transformKey( "HANDRESULT" , key );
}
}
