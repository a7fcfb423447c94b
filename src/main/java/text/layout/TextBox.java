package text.layout;

import ads.item.RasterImage;
import app.layout.ChannelAccess;
import app.locale.ArrayCharSet;
import app.locale.CharSet;

public abstract class TextBox extends BitmapGlyph implements ChannelAccess
{
	/** Total layout dimensions */
	private int maxHeight, maxWidth;
	/** Colours stored through the channel interface: 0 background, 1 drawing colour */
	private int color0, color1;

	protected abstract void onLayoutChanged();
	
	/** Construct text renderer with BitmapFont
	 * @param fontCache is managed glyph collection
	 * @param fontName initial font name
	 * @param initFlags initial flags
	 */
	public TextBox(FontCache fontCache, String fontName, int initFlags)
	{
		super(fontCache, fontName, initFlags);
	}

	/** Get maximum text rendering height
	 */
	protected int getMaxHeight()
	{
		return(maxHeight);
	}

	/** Get maximum text rendering width
	 */
	protected int getMaxWidth()
	{
		return(maxWidth);
	}

	/** Apply text-mapping to character source array.  This implementation
	 * returns the original array.
	 */
	protected char[] filterChars(char [] charSet)
	{
		return(charSet);
	}

	/** Release the font resource
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if(font!=null)
		{
			font.destroy();
			font=null;
		}
	}

	/** Called after character set change
	 */
	@Override
	protected boolean acceptSource(CharSet charSet)
	{
		// Glyphs are cleared before the new layout is measured, and only installed together with
		// the char map that matches them.
		setGlyphs(null);
		setCharMapAndGlyphs(charSet, measureAndLayout(charSet));
		onLayoutChanged();
		return true;
	}

	private Glyph[] measureAndLayout(CharSet charSet)
	{
		int[]stepXY={0,0};
		Glyph[] glyphParam=layoutGlyphs(
			charSet,getWidth(),stepXY,0,0,0,0, 5,5);
		maxWidth=stepXY[0];
		maxHeight=stepXY[1];
		return glyphParam;
	}
	
	/** Called after character set change
	 */
	@Override
	protected boolean acceptChars(char[] charSet)
	{
		// The mapping runs before the char map is built, so a subclass decides which characters
		// get glyphs.
		charSet=filterChars(charSet);
		CharSet chars=new ArrayCharSet(charSet);
		setGlyphs(null);
		setCharMapAndGlyphs(chars, measureAndLayout(chars));
		onLayoutChanged();
		return true;
	}

	@Override
	public final int getChannel(int index)
	{
		// Index 1 is the drawing colour; every other index reads or writes the background.
		if(index==1) return color1;
		return color0;
	}

	@Override
	public void setChannel(int index, int value)
	{
		if(index==1)
			color1=value;
		else
			color0=value;
		set(131072);
	}

	@Override
	public RasterImage getFont()
	{
		if(containsAny(131072)) onLayoutChanged();
		return super.getFont();
	}

	@Override
	protected void setFont(RasterImage font)
	{
		// The previous raster is destroyed before it is replaced, so only the current one stays
		// alive.
		if(this.font!=null) this.font.destroy();
		super.setFont(font);
	}
}
