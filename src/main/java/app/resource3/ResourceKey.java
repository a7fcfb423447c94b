/*
 * Immutable key for one requested resource: its bank code, path name, flags and value.
 */
package app.resource3;

import app.uri.UriUtil;

public class ResourceKey
{
	// ========
	// Derived
	// Immutable
	// =============
	public final int code ;
	public final int flags ;
	public final int value ;
	public final String name ;
	public final String nameHash ;

	public ResourceKey( int code, String name, int flags, int value )
	{
		this.code = code ;
		this.name = name ;
		// The last path segment is what ResourceManager.commit passes to ownerOf to find the
		// owning ResourceSet.
		this.nameHash = UriUtil.getLastSegment( this.name ) ;
		this.flags = flags ;
		this.value = value ;
	}

}
