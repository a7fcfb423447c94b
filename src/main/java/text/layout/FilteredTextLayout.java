/*
 * Font-backed layout whose font swap refuses any BitmapGlyph and passes every other font on to the
 * FontTextLayout swap.
 */
package text.layout;

public abstract class FilteredTextLayout extends FontTextLayout
{
	public FilteredTextLayout(int sizeMode, float baseSize)
	{
		super(sizeMode, baseSize);
	}
	protected FilteredTextLayout(FilteredTextLayout textLayout)
	{
		super(textLayout);
	}
	
	protected boolean canSwapFont(FontGlyph font)
	{
		return !(font instanceof BitmapGlyph) && 
			super.canSwapFont(font);
	}
}
