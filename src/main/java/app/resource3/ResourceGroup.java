package app.resource3;

import ads.collections.PairHandlers;

/**
* ResourceGroup holds a fixed array of resource items for a code range.
*/
public class ResourceGroup extends PairHandlers 
{
	// ========
	// Instance Fields
	// ========
	private ResourceItem[] children ;

	// ============
	// Instance Methods
	// ============

	public ResourceGroup( int startCode, int endCode, ResourceItem[] children )
	{
		super( startCode, endCode, -1, null ) ;

		this.children = children ;
	}

	public final int childCount()
	{
		if ( this.children == null )
			return 0 ;
		else return this.children.length ;
	}

	public final ResourceItem firstChild()
	{
		// Null when the group has no children.
		return getChild( 0 ) ;
	}

	/**
	* Retrieve child by index, or null.
	*/
	public final ResourceItem getChild( int index )
	{
		// A null array or an index past the end gives null; a negative index still throws.
		if ( this.children == null
			|| index >= this.children.length )
			return null ;
		else return this.children[ index ] ;
	}

}
