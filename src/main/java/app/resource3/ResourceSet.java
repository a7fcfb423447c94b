/*
 * Named, flag-carrying group of ResourceItems owned by a ResourceManager. Each ResourceItem adds
 * itself here from its constructor, so items stay in construction order. When the manager commits
 * a key, it finds this set by name, ORs the key's flags into it, and on the first commit records
 * the parent directory and the name resolver through setTag. The bank-change callback does nothing
 * here.
 */
package app.resource3;

import app.resid.Named;

import app.resource.NameResolver;
import app.resource.ResourceBank;
import app.resource.ResourceListener;

import ads.render.BitFlags;

import ads.util.ObjectBlockList;

/**
 * ResourceSet collects the items registered under one owner key.
 *
 * @see BitFlags
 */
public class ResourceSet extends BitFlags implements Named, ResourceListener
{
	// ========
	// Instance References
	// =========
	private final ResourceManager manager ;

	// ========
	// Sink References
	// ===========
	private NameResolver listener ;

	// ========
	// Sink Fields
	// ========
	private ObjectBlockList items = new ObjectBlockList( 32, 32 ) ;
	private String key ;
	// directory of the first committed item
	private String tag ;

	// ============
	// Instance Methods
	// ========================

	public ResourceSet( ResourceManager manager, String key )
	{
		this.manager = manager ;
		setKey( key ) ;
	}

	/**
	 * Package-private, so ResourceItem's constructor adds items from within this package;
	 * duplicates are not checked.
	 */
	void addItem( ResourceItem item )
	{
		this.items.add( item ) ;
	}

	public final int itemCount()
	{
		return this.items.size() ;
	}

	protected final NameResolver getSink()
	{
		return this.listener ;
	}

	public final String getTag()
	{
		return this.tag ;
	}

	public final ResourceItem itemAt( int index )
	{
		return ( ResourceItem )this.items.get( index ) ;
	}

	public final ResourceManager getManager()
	{
		return this.manager ;
	}

	// ============
	// Sink Methods
	// ===============

	public void setTag( String key, NameResolver sink )
	{
		// Tag and sink are set together; commit calls this only while the tag is null, so a null
		// tag lets a later commit replace both.
		this.tag = key ;
		this.listener = sink ;
	}

	public void setKey( String key )
	{
		this.key = key ;
	}

	// ============
	// Implementation of app.resid.Named Methods
	// ========================================

	public final String getName()
	{
		// The key serves as the name that ResourceManager.ownerOf matches against.
		return this.key ;
	}

	// ============
	// Implementation of app.resource.ResourceListener Methods
	// ========================================

	public void onBankChanged( ResourceBank bank )
	{
	}

}
