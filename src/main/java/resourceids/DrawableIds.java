/*
 * Exposes three fixed drawable resource identifiers as int constants, assigned once in the static
 * initializer.
 */
package resourceids;

public final class DrawableIds
{
	public static final int iconBack;
	public static final int iconClose;
	public static final int iconShare;
	
	static
	{
		iconBack = 2131230817;
		iconClose = 2131230874;
		iconShare = 2131230914;
	}
}
