package app.resource3;

import app.resid.NamedLookup;

import app.resource.NameResolver;
import app.resource.ResourceBank;
import app.resource.ResourceListener;
import app.resource.ResourceLoader;

import app.uri.UriUtil;

import ads.config.AppEngine;

import ads.render.MaskMatcher;

import ads.sort.Disposable;
import ads.sort.FilteredSink;

import ads.util.ObjectBlockList;

import log.Log;

import strutil.Tokenizer;

import java.util.Hashtable;

/**
* ResourceManager indexes items loaded through a ResourceBank and groups them
* under ResourceSet owners.
*
* <p>
* <u>QUALIFIERS:</u><br/>
* A qualifier is a keyword associated with an item.<br/>
* Subclasses of this class map qualifier names to flag values.
* </p>
*
* <p>
* <u>OWNERS:</u><br/>
* An owner is a ResourceSet found by key; committed keys set their flags on
* their owner.
* </p>
*/
public abstract class ResourceManager implements Disposable, ResourceListener
{
	// ========
	// Derived
	// =============
	private final AppEngine context ;
	private final int kind ;
	private final NameResolver sink ;

	// ========
	// Volume Fields
	// ===========
	// keys awaiting resource file
	private ObjectBlockList pendingKeys = new ObjectBlockList( 16, 32 ) ;

	// ========
	// Index Fields
	// ===========
	private Hashtable itemsByName = new Hashtable( 32 ) ;
	// vector using name keys
	private ObjectBlockList namesByIndex = new ObjectBlockList( 32, 32 ) ;
	// vector of registered owners
	private ObjectBlockList ownersByIndex = new ObjectBlockList( 8, 16 ) ;

	// ============
	// Initialization
	// Fields
	// ==============
	// predefined flag/value mappings
	private Hashtable flagValues ;
	// predefined mappings between keys and instances of String[]
	private Hashtable qualifierSets ;

	// ============
	// Constructors
	// =======================

	public ResourceManager( AppEngine context, NameResolver sink, int kind )
	{
		this.context = context ;
		this.kind = kind ;
		this.sink = sink ;
		// Runs inside the constructor, so createLoader sees a subclass whose own fields are not
		// yet set.
		ensureLoaded( context, kind ) ;
	}

	// ============
	// Methods
	// ======================

	protected final ResourceBank getCache()
	{
		return this.context.getTaskQueue() ;
	}

	protected final int getKind()
	{
		return this.kind ;
	}

	/**
	* Convert a raw resource to an object that can be stored.
	*
	* @param key key associated with raw data
	* @param raw raw data
	*/
	protected abstract Object convert( ResourceKey key, Object raw ) ;

	protected abstract ResourceItem createItem( ResourceSet owner,
		String name, String[] qualifiers ) ;

	protected final ResourceKey loadEntry( String path, int flags, int value )
	{
		// The returned code is what onBankChanged later passes to takeResource.
		int code = getCache().requestIndex(
			path, getKind(), 1 ) ;
		ResourceKey key = createKey( code, path, flags, value ) ;
		// Keys wait here until the next bank change.
		this.pendingKeys.add( key ) ;
		return key ;
	}

	public void putQualifierSet( String key, String[] strings )
	{
		if ( this.qualifierSets == null )
			this.qualifierSets = new Hashtable( 8 ) ;
		this.qualifierSets.put( key, strings ) ;
	}

	protected final void ensureLoaded( AppEngine context, int kind )
	{
		ResourceBank taskQueue = context.getTaskQueue() ;
		// A loader is added only when the bank has none for this kind, and only if createLoader
		// returns one.
		if ( taskQueue.findLoaderOrNull( kind, true ) == null )
		{
			ResourceLoader manager = createLoader( context, kind ) ;
			if ( manager != null )
				taskQueue.addLoader( manager ) ;
		}
	}

	public void onBankChanged( ResourceBank bank )
	{
		// Each pending key gets one try: the whole list is cleared afterwards, including keys
		// whose resource was not in the bank.
		int n = this.pendingKeys.size() ;
		if ( n > 0 )
		{
			int i = 0 ;
			while ( i < n )
			{
				ResourceKey key = ( ResourceKey )this.pendingKeys.get( i ) ;
				Object raw = bank.takeResource( key.code ) ;
				if ( raw != null )
					commit( key, raw ) ;
				i ++ ;
			}
			this.pendingKeys.clear() ;
		}
	}

	public void register( ResourceItem item )
	{
		// A null name makes Hashtable.put throw; repeating a name replaces the map entry but adds
		// a second index entry.
		String name = item.getName() ;
		this.itemsByName.put( name, item ) ;
		this.namesByIndex.add( name ) ;
	}

	protected void putFlag( String name, int value )
	{
		if ( this.flagValues == null )
			this.flagValues = new Hashtable( 8 ) ;
		this.flagValues.put( name, new Integer( value ) ) ;
	}

	protected void putFlags( String[] names, int firstBitIndex )
	{
		int i = 0 ;
		while ( i < names.length )
		{
			// Each name gets the next bit up: firstBitIndex 4 with three names gives 4, 8 and 16.
			putFlag( names[ i ], firstBitIndex << i ) ;
			i ++ ;
		}
	}

	public void addOwner( ResourceSet owner )
	{
		this.ownersByIndex.add( owner ) ;
	}

	// ============
	// Implementation of ads.sort.Disposable Methods
	// ========================================

	public void destroy()
	{
		// Registering, querying and lookups throw after this, since their collections are gone.
		this.itemsByName = null ;
		this.namesByIndex = null ;
		this.ownersByIndex = null ;
		this.flagValues = null ;
		this.qualifierSets = null ;
	}

	// ============
	// Callbacks
	// ============

	protected final void commit( ResourceKey key, Object work )
	{
		// The value is stored first; an owner must already be added under the key's nameHash, or
		// owner.set throws.
		store( key, convert( key, work ) ) ;

		ResourceSet owner = ownerOf( key.nameHash ) ;
		// mark the key's flags on the owner
		owner.set( key.flags ) ;

		// Only the first committed key of an owner sets its tag and sink.
		if ( owner.getTag() == null )
		{
			// record the directory of the first committed item and the sink
			String tag = UriUtil.parentDir( key.name ) ;
			owner.setTag( tag, getListener() ) ;
		}
	}

	protected abstract void store( ResourceKey instance, Object work ) ;

	protected abstract ResourceKey createKey( int handle, String values, int flags, int varIx ) ;

	protected abstract ResourceLoader createLoader( AppEngine context, int kind ) ;

	// ============
	// Queries
	// ===============

	/**
	* Seek matching instances.
	*
	* @param sink predicate for this seek
	* @return instance count
	*/
	public int countMatches( FilteredSink sink )
	{
		// Stops once sink.store returns 1, and that last item is still counted in hits.
		int count = size() ;
		int hits = 0 ;
		// ---------------
		int i = 0 ;
		while ( i < count )
		{
			// Goes through find, so lookupFallback may supply items that are missing from the map.
			ResourceItem item = getAt( i ) ;
			if ( sink.passesFilter( item ) )
			{
				hits ++ ;
				if ( sink.store( item ) == 1 )
					break ;
			}
			i ++ ;
		}
		return hits ;
	}

	/**
	* Fill and return a list of the items matching a flag value range.
	*
	* @param keyMin the minimum flag value
	* @param keyMax the maximum flag value
	* @return extracted sequence (possibly empty)
	*/
	public ObjectBlockList queryRange( int keyMin, int keyMax )
	{
		// -------------
		FilteredSink sink = new FilteredSink() ;
		MaskMatcher filter = new MaskMatcher() ;
		// Items are matched against the flag range from keyMin to keyMax.
		filter.setMaskValue( keyMin, keyMax ) ;
		sink.collectInto(  new ObjectBlockList( 32 ), filter ) ;
		countMatches( sink ) ;
		return ( ObjectBlockList )sink.getValue() ;
	}

	// ============
	// Callback Queries
	// ===================

	/**
	* Return item by name, or null.
	* <p>
	* Subclasses may override this method to return specific items as
	* they are required.
	* </p>
	*/
	protected ResourceItem lookupFallback( String path )
	{
		return null ;
	}

	// ============
	// Miscellaneous Queries
	// =========================

	protected final AppEngine getContext()
	{
		return this.context ;
	}

	public final int size()
	{
		// Counts registered names, repeats included.
		return this.namesByIndex.size() ;
	}

	public final int ownerCount()
	{
		return this.ownersByIndex.size() ;
	}

	protected final NameResolver getListener()
	{
		return this.sink ;
	}

	protected String[] parseQualifiers( Hashtable attributes, char delimiter )
	{
		// An inline "qualifiers" attribute takes precedence over a named "qualifierSet"; with
		// neither, the result is null.
		String qualifiers = ( String )attributes.get( "qualifiers" ) ;
		String[] keys ;
		if ( qualifiers != null )
		{
			keys = new Tokenizer( qualifiers, delimiter ).getTokens() ;
		}
		else
		{
			// query non-trivial definition
			qualifiers = ( String )attributes.get( "qualifierSet" ) ;
			if ( qualifiers != null )
			{
				// An unknown set name is logged and gives null.
				keys = qualifierSet( qualifiers ) ;
				if ( keys == null )
					Log.logMessage( "MiniResManager", "getQualifiers",
						"Qualifier set not found: " + qualifiers ) ;
			}
			else keys = null ;
		}
		return keys ;
	}

	// ============
	// Competitive Queries
	// =========================

	/**
	* Return first matching item, or null.
	* If none, ask lookupFallback to provide the requested instance.
	*/
	public final ResourceItem find( String path )
	{
		ResourceItem match = lookup( path ) ;
		if ( match == null )
		{
			// ask product manager (itself) to provide!
			match = lookupFallback( path ) ;
		}
		return match ;
	}

	public final ResourceItem getAt( int index )
	{
		return find( nameAt( index ) ) ;
	}

	/**
	* Return 0 for no match.
	*/
	protected int flagOf( String name )
	{
		// flagValues exists only after putFlag, so this throws if no flag was ever put.
		Integer match = ( Integer )this.flagValues.get( name ) ;
		int value ;
		if ( match == null )
			value = 0 ;
		else value = match.intValue() ;
		return value ;
	}

	protected int flagsOf( String names, char separator )
	{
		int flags = 0 ;
		// -----------
		if ( names != null )
		{
			String[] keys = new Tokenizer( names, separator ).getTokens() ;
			int i = 0 ;
			while ( i < keys.length )
			{
				int flag = flagOf( keys[ i ] ) ;
				// Unknown names map to 0 and add nothing; a null list gives 0.
				if ( flag != 0 )
					flags |= flag ;
				i ++ ;
			}
		}
		return flags ;
	}

	/**
	* Key is unique child name.
	*/
	protected final ResourceItem lookup( String key )
	{
		return ( ResourceItem )this.itemsByName.get( key ) ;
	}

	public final String nameAt( int index )
	{
		return ( String )this.namesByIndex.get( index ) ;
	}

	/**
	* Return the qualifier at the given index of a named qualifier set.
	*
	* @see #qualifierSet
	*/
	public final String qualifierAt( String key, int index )
	{
		// Throws for an unknown key, since qualifierSet then returns null.
		return qualifierSet( key )[ index ] ;
	}

	public final String[] qualifierSet( String key )
	{
		if ( this.qualifierSets == null )
			return null ;
		else
		{
			String[] keys = ( String[] )this.qualifierSets.get( key ) ;
			return keys ;
		}
	}

	public final ResourceSet ownerAt( int index )
	{
		return ( ResourceSet )this.ownersByIndex.get( index ) ;
	}

	public final ResourceSet ownerOf( String key )
	{
		// Null when no owner has this name.
		int ix = NamedLookup.indexOfNamed( this.ownersByIndex, key, 0 ) ;
		ResourceSet owner ;
		if ( ix == -1 )
			owner = null ;
		else owner = ownerAt( ix ) ;
		return owner ;
	}

}
