/*
 * Bitmap layout that measures and draws glyphs multiplied by scaleFactor. When flag 1 is clear,
 * initialize sets scaleFactor to the resolved size divided by the font's width, so charWidth,
 * measureRun, getLineHeight and drawRun all report scaled sizes.
 */
package text.layout;

import ads.item.RasterImage;
import app.layout.Graphics;

public class ScaledTextLayout extends PlainTextLayout
{
	/** Ratio of glyph size to font's intrinsic scale */	
	protected float scaleFactor=1;
	
	public ScaledTextLayout(int sizeMode, float initialSize)
	{
		super(sizeMode, initialSize);
	}
	
	protected ScaledTextLayout(ScaledTextLayout sample)
	{
		super(sample);
		scaleFactor=sample.scaleFactor;
	}
	
	public void initialize()
	{
		super.initialize();
		// The parent initialize only loads the font when flag 1 is set, so this branch scales the
		// glyph that is already current.
		if(!containsAny(1))
		{
			FontGlyph font=getGlyph();
			float size=resolveSize();
			float fontSize=font.getWidth();
			// E.g. a resolved size of 24 with a font width of 16 gives scale 1.5, so a 10-unit
			// glyph measures 15.
			float scale=size/fontSize;
			setScaleFactor(scale);
		}
	}
	
	protected void setScaleFactor(float scale)
	{
		this.scaleFactor=scale;
	}
	
	public float charWidth(char c)
	{
		return super.charWidth(c)*scaleFactor;
	}

	public float measureRun(char[] ch, int offset, int length)
	{
		return super.measureRun(ch, offset, length)*scaleFactor;
	}

	/** Render a character sequence */
	public void drawRun(Graphics g, char[] ch, int textOffset,
			int length, float x, float y, int align)
	{
		BitmapGlyph bmp=(BitmapGlyph)font;
		float dx;
		if((align&2)!=0)
		{
			dx=bmp.measureChars(ch, textOffset, length)*scaleFactor;
			x-=dx;
		}
		else if((align&4)!=0)
		{
			dx=bmp.measureChars(ch, textOffset, length)*scaleFactor*0.5f;
			x-=dx;
		}
		float height=bmp.width;
		if((align&0x50)!=0)
		{ 
			y-=height*scaleFactor;
		}
		else if((align&0x20)!=0)
		{
			y-=height*scaleFactor*0.5f;
		}
		RasterImage atlas=bmp.getFont();
		
		final boolean monospace=
			bmp.containsAny(16);
		final int textOffset2= textOffset+length-1;
		final float spaceWidth=bmp.measureChar(' ');
		float drawWidth=monospace ? spaceWidth*scaleFactor : 0;
		// Every glyph is drawn at this one height, the font's width rounded up and then scaled,
		// rather than at its own height.
		final float height2=
			(float)Math.ceil(bmp.width)*scaleFactor;
		if(getTabCount()>0)
			g.setColorInt(getChannel(0));
		float dx2=drawWidth;
		for(; textOffset<=textOffset2; textOffset++)
		{
			char c=ch[textOffset];
			Glyph glyph=bmp.getGlyph(c);
			if(glyph==null)
				dx2=spaceWidth*scaleFactor;
			else 
			{
				// In monospace, drawWidth stays at the scaled space width for every glyph;
				// otherwise it becomes each glyph's scaled width, and each step is the scaled
				// advance except on the last glyph.
				if(!monospace)
				{
					drawWidth=glyph.width*scaleFactor;
					if(textOffset<textOffset2)
						dx2=glyph.advance*scaleFactor;
					else
						dx2=drawWidth;
				}
				g.drawScaledRegion(atlas,
					glyph.left,glyph.top,
					glyph.width,glyph.height,0,
					x,y,
					drawWidth, height2,
					0,0);
			}
			x+=dx2;
		}
	}

	/** Line height, scaled
	 */
	public float getLineHeight()
	{
		return super.getLineHeight()*scaleFactor;
	}

	public Object copy()
	{
		return new ScaledTextLayout(this);
	}
}
