/*
 * Draws text from a BitmapGlyph atlas, one atlas region per character at the font's native size,
 * using measurement from FontTextLayout.
 */
package text.layout;

import ads.item.RasterImage;
import app.layout.Graphics;

public class PlainTextLayout extends FontTextLayout
{
	public PlainTextLayout(int sizeMode, float initialSize)
	{
		super(sizeMode, initialSize);
	}
	
	protected PlainTextLayout(PlainTextLayout sample)
	{
		super(sample);
	}
	
	public void initialize()
	{
		// Without flag 1 the base setup, which marks the layout loaded and looks up the font, is
		// skipped.
		if(containsAny(1))
		{
			super.initialize();
		}
	}
	
	/** Render a character sequence */
	public void drawRun(Graphics g, char[] ch, int textOffset,
			int length, float x, float y, int align)
	{
		BitmapGlyph bmp=(BitmapGlyph)font;
		float dx;
		// Align bit 2 right-aligns by moving x left by the run width, and bit 4 centres by moving
		// it half that width.
		if((align&2)!=0)
		{
			dx=bmp.measureChars(ch, textOffset, length);
			x-=dx;
		}
		else if((align&4)!=0)
		{
			dx=bmp.measureChars(ch, textOffset, length);
			dx/=2;
			x-=dx;
		}
		float height=bmp.width;
		// Bits 0x10 or 0x40 raise y by a full line height, taken from the font's width field, and
		// 0x20 raises it by half.
		if((align&0x50)!=0)
		{ 
			y-=height;
		}
		else if((align&0x20)!=0)
		{
			y-=height*0.5f;
		}
		RasterImage atlas=bmp.getFont();
		
		final boolean monospace=bmp.containsAny(16);
		
		
		final int textOffset2=textOffset+length-1;
		final float spaceWidth=bmp
			.measureChar(' ');
		float dx2=monospace ? spaceWidth : 0;
		if(getTabCount()>0)
			g.setColorInt(getChannel(0));
		for(; textOffset<=textOffset2; textOffset++)
		{
			char c=ch[textOffset];
			Glyph glyph=bmp.getGlyph(c);
			if(glyph==null)
				dx2=spaceWidth;
			else 
			{
				// Each glyph but the last steps by its advance and the last by its drawn width;
				// monospace steps by the space width, and a missing glyph draws nothing but still
				// steps by the space width.
				if(!monospace) 
				{
					dx2=glyph.width;
					if(textOffset<textOffset2)
						dx2=glyph.advance;
				}
				
				g.drawRegion(atlas,
					glyph.left,glyph.top,
					glyph.width,glyph.height,0, 
					x,y, 0,0);
			}
			x+=dx2;
		}
	}

	public Object copy()
	{
		return new PlainTextLayout(this);
	}
}
