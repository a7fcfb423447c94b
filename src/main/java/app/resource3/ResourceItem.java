package app.resource3;

import app.resid.Named;

import ads.render.BitFlags;

import strutil.TextUtils;

/**
 * ResourceItem is a generic member of a ResourceManager. Most fields are
 * immutable.
 */
public class ResourceItem extends BitFlags implements Named
{
	// ========
	// Instance Fields
	// ==============
	private final ResourceSet owner ;
	private final String name ;
	private final String[] qualifiers ;

	// ========
	// Memory Fields
	// ============
	private String cachedName ;

	// ============
	// Instance Methods
	// ========================

	/**
	* Register new instance on owner. This is done after all fields
	* have been initialized.
	*/
	public ResourceItem( ResourceSet owner, String name, String[] qualifiers )
	{
		// The owner sees the item after these fields are set, but a subclass's own fields are not
		// yet set when addItem runs.
		this.owner = owner ;
		this.name = name ;
		this.qualifiers = qualifiers ;
		// must notify owner after setting up instance fields
		owner.addItem( this ) ;
	}

	/**
	* Return an actual name at the time getName is first called. Override this
	* method to implement dynamic names.
	*/
	protected String computeName()
	{
		// Null by default, so getName gives null unless a subclass overrides this.
		return null ;
	}

	/**
	* Return the index of the first value in order that is a qualifier of this
	* item, or -1.<br/>
	* Use this method to identify matching data available in more than one
	* variant; eg, languages or locales.
	*
	* @param order ordered preference list; eg, {"en", "fr", "de", "es"}
	*/
	public final int indexOfQualifier( String[] order )
	{
		// Earlier entries in order win; with no qualifiers every order gives -1.
		int i = 0 ;
		while ( i < order.length )
		{
			if ( hasQualifier( order[ i ] ) )
				return i ;
			i ++ ;
		}
		return -1 ;
	}

	/**
	* Return internal name without transformation.
	*/
	public final String getName4()
	{
		return this.name ;
	}

	/**
	* Return qualifier count.
	*/
	public final int qualifierCount()
	{
		if ( this.qualifiers == null )
			return 0 ;
		else return this.qualifiers.length ;
	}

	/**
	* Return qualifier at given index.
	*/
	public final String getQualifier( int index )
	{
		// Throws when the item has no qualifiers; check qualifierCount first.
		return this.qualifiers[ index ] ;
	}

	public final String[] getQualifiers()
	{
		// Returns the stored array itself, which may be null.
		return this.qualifiers ;
	}

	public final ResourceSet getOwner()
	{
		return this.owner ;
	}

	public final boolean hasQualifier( String name )
	{
		if ( this.qualifiers == null )
			return false ;
		else return TextUtils.indexOfInArray( this.qualifiers, name ) != -1 ;
	}

	public final boolean matchesAny( String[] values )
	{
		return indexOfQualifier( values ) != -1 ;
	}

	// ============
	// Implementation of app.resid.Named Methods
	// ========================================

	/**
	* Return the resource name, computing and caching it on first call.
	*
	* @return the name from computeName, or null
	*/
	public String getName()
	{
		// A null result is not remembered, so computeName runs again on each call until it returns
		// a name.
		if ( this.cachedName == null )
			this.cachedName = computeName() ;
		return this.cachedName ;
	}

}
