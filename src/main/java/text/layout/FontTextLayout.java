package text.layout;

public abstract class FontTextLayout extends TextLayout
{
	/** Current font */
	protected FontGlyph font;

	public FontTextLayout(int textMode, float initialSize)
	{
		super(textMode, initialSize);
	}
	
	protected FontTextLayout(FontTextLayout sample)
	{
		super(sample);
		// A copy shares the same font instance.
		font=sample.font;
	}

	public float charWidth(char c)
	{
		return font.measureChar(c);
	}
	
	/** Measure width of character sequence
	 * @param ch is character source
	 * @param offset is starting offset in source
	 * @param length of sequence
	 */
	public float measureRun(char[] ch, int offset, int length)
	{
		return font.measureChars(ch, offset, length);
	}

	public final FontGlyph getGlyph()
	{
		return font;
	}
	
	/** Line height (if multi-line)
	 */
	public float getLineHeight()
	{
		// Line height is taken from the font's width.
		return font.width;
	}
	protected boolean canSwapFont(FontGlyph font)
	{
		FontGlyph current=this.font;
		// When the current font is a GlyphHolder, the swap goes to the holder's delegate layout
		// and this.font stays unchanged. An incoming holder is first unwrapped to its delegate's
		// glyph.
		if(current instanceof GlyphHolder)
		{
			//	Recursive case
			GlyphHolder holder=(GlyphHolder)current;
			TextLayout txr=holder.getDelegate();
			if(font instanceof GlyphHolder)
			{
				font=((GlyphHolder)font).getDelegate().getGlyph();
			}
			boolean isSafe=txr.swapFont(font);
			if(isSafe)
			{
				holder.setDelegate(txr);
			}
			return isSafe;
		}
		else
		{
			this.font=font;
			return true;
		}
	}
}
