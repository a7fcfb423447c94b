package text.layout;

import ads.render.BitFlags;
import ads.sort.Copyable;
import ads.sort.Disposable;
import ads.sort.Initializable;
import ads.util.ArrayOps;
import app.geom3d.BoundingBox;
import app.layout.ChannelAccess;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import com.nornetor.jmes.math.vec.VecF3D;
import strutil.TextUtils;

public abstract class TextLayout extends BitFlags
	implements Disposable, Initializable, Copyable, ChannelAccess
{
	private static final char[] BREAK_CHARS=
	{
		'\n', ' ', '\t', '-'
	};
	
	/**
	 * These buffers are static and shared by every layout, so calls that use them must not
	 * overlap.
	 */
	private static int [] lineBuffer=new int[16];
	protected static char[] charBuffer=new char[256];
	private static final BoundingBox scratchTransform=
     new BoundingBox();

	/** When true, layout is initialized and ready to render */ 
	private boolean loaded;
	
	/** Size mode: a preset index when non-negative, otherwise a negative
	 * mode resolved by {@link #resolveSize()} */
	private short sizeMode=-1;
	/** Base font size or size multiplier, depending on the size mode */ 
	private float baseSize;
	/** Line spacing scale factor */
	private float scale=1;
	/** Per-channel colours */
	private int[] tabStops;
	
	public TextLayout(int textMode, float initialSize)
	{
		setSizeMode(textMode);
		setBaseSize(initialSize);
	}
	
	protected TextLayout(TextLayout sample)
	{
		// A copy always starts unloaded and needs initialize before it renders.
		loaded=false;
		sizeMode=sample.sizeMode;
		baseSize=sample.baseSize;
		scale=sample.scale;
		tabStops=(int[])ArrayOps.deepCopy(sample.tabStops);
	}

	public void initialize()
	{
		loaded=true;
		applyFontChange();
	}
	
	/**
	 * Look up the font matching the current name and size in the owning
	 * cache and swap to it when it differs from the current one.
	 */
	private void applyFontChange()
	{
		FontGlyph glyph=getGlyph();
		FontCache cache=(FontCache)glyph.getOwner();
		String lang=cache.getLanguage();
		String name;
		// Flag 2 is set by setAutoResize. When it is set, the lookup uses the cache's default name
		// instead of the current glyph's name.
		if(containsAny(2))
		{
			name=cache.getFontName();
		}
		else
		{
			name=glyph.getName();
		}
		float size=resolveSize();
		FontGlyph newGlyph=cache.lookupGlyph(name, 
			glyph.getBits() & 0x3f0, size, lang);
		// The comparison is by identity. The new font takes over the old source and applies
		// pending changes before the swap.
		if(newGlyph!=glyph)
		{
			newGlyph.copySourceFrom(glyph);
			newGlyph.applyPending();
			swapFont(newGlyph);
		}
	}
	
	/**
	 * Measures the lines of text and aligns their bounds to the position.
	 */
	public float[] renderText(char[] text, int[] ranges, 
		float[] widths, VecF3D pos, float vsep, BoundingBox box)
	{
		// ranges holds a start/end pair per line, so the line count is half its length.
		int nInitialLines=ranges.length/2;
		if(widths==null || widths.length!=nInitialLines)
		{
			// widths is replaced when its length is wrong, so callers must use the returned array.
			widths=new float[nInitialLines];
		}
		float maxWidth=measureLines(text, ranges, widths);
		float dimY=lineHeightFor(nInitialLines);
		// The shared static box is overwritten on every call.
		BoundingBox bounds=scratchTransform;
		bounds.setFromRect2D(0, 0, maxWidth, 
			dimY+(nInitialLines-1)*vsep);
		LayoutUtils.alignBox(bounds, pos, 0, box);
		return widths;
	}
	
	/** Measure width of character.
	 */
	public float charWidth(char c)
	{
		charBuffer[0]=c;
		return measureRun(charBuffer, 0, 1);
	}
	
	/** Measure width of character sequence
	 * @param ch is character source
	 * @param offset is starting offset in source
	 * @param length of sequence
	 */
	public abstract float measureRun(char[] ch, int offset, int length);

	/** Draw rendered lines of text. 
	 */
	public void drawLines(Graphics target, char[] cc, int[] lines, 
		float[] widths, BoundingBox bnd, int index, 
		float x, float y, float alignY, float spacing)
	{
		if(lines!=null)
		{
			float fontHeight=getLineAdvance();
			float xx, xOrigin=bnd.getSizeX();
			for(int j=0; j<lines.length; j++)
			{
				xx=xOrigin-widths[j>>1];
				xx=x+xx*alignY;
				// The j++ inside the expression moves j onto the end entry, so lines[j-1] is the
				// start; the loop's j++ then moves to the next pair.
				int length=lines[j+1]-lines[j++];
				if(length!=0) drawRun(target, cc, lines[j-1], length, 
					xx, y, 9);
				// y advances for empty lines too, so blank lines keep their space.
				y+=fontHeight;
			}
		}
	}

	public void drawChar(Graphics g, char c, float x, float y, int align)
	{
		charBuffer[0]=c;
		drawRun(g, charBuffer, 0, 1, x, y, align);
	}
	
	/** Draw a character sequence at a specified location
	 * @param g is render target
	 * @param cc is character source
	 * @param offset in character source
	 * @param len is text length to render
	 * @param x is X-coordinate
	 * @param y is Y-coordinate
	 * @param align is alignment of (x,y) to output polygon
	 */
	public abstract void drawRun(Graphics g, char[] cc, int offset, 
		int len, float x, float y, int align);
		
	public final void ensureLoaded()
	{
		if(isLoaded()) return;
		initialize();
	}
	
	public void destroy()
	{
		
	}
	
	/** Number of colour channels
	 * @return int 0 when no channels are set
	 */
	public final int getTabCount()
	{
		int[] tabStops=this.tabStops;
		return tabStops==null ? 0 : tabStops.length;
	}
	
	/** Number of times each glyph is drawn
	 * @return int Number of draw passes, 1 by default
	 */
	public int getGlyphCount()
	{
		return 1;
	}
	
	/** Current base font instance
	 */	
	public abstract FontGlyph getGlyph();
	
	/** Owning font cache of the current font
	 */
	protected final FontCache getTypedFont()
	{
		return (FontCache)getGlyph().getOwner();
	}
	
	/** Type of font size applied
	 */	
	public final int getSizeMode()
	{
		return sizeMode;
	}

	/** Line spacing scale factor
	 */	
	public final float getScale()
	{
		return scale;
	}

	/** Line height (if multi-line)
	 */
	public abstract float getLineHeight();
	
	/** totalHeight for n lines of text */
	public final float lineHeightFor(int nLines)
	{
		float height=getLineHeight();
		// The first line counts at full height and each further line adds height*scale. For
		// example, height 10, scale 1.2 and 3 lines give 10+2*12=34.
		height+=(nLines-1)*height*scale;
		return height;
	}
	
	/** Vertical space between rendered lines
	 */
	public final float getLineAdvance()
	{
		float height=getLineHeight();
		height*=scale;
		return height;
	}
	
	/** Font size source
	 */
	public final float getBaseSize()
	{
		return baseSize;
	}
	
	protected abstract boolean canSwapFont(FontGlyph font);
	
	/**
	 * Swap to the given font if the implementation accepts it, and take
	 * over the font's scale.
	 * @param font to swap to
	 * @return boolean False if the font was not accepted
	 */
	public final boolean swapFont(FontGlyph font)
	{
		boolean isSafe=canSwapFont(font);
		if(isSafe)
		{
			setScale(font.getScale());
		}
		return isSafe;
	}

	/** 
	 * Set whether font changes use the cache's default font name
	 * @param doResize when true, the flag is set
	 */	
	public void setAutoResize(boolean doResize)
	{
		assign(2, doResize);
	}

	/** 
	 * Parameterize initial text element dimensions
	 * @param baseSize base size, interpreted according to the size mode
	 */	
	void setBaseSize(float baseSize)
	{
		this.baseSize=baseSize;
	}

	public final int getChannel(int index)
	{
		// setTabCount must have created the channels first; an unset tabStops or an index outside
		// it throws.
		return tabStops[index];
	}
	
	/**
	 * @param numTabs is number of colour channels; 0 removes them,
	 * new channels start at -1
	 */
	public void setTabCount(int numTabs)
	{
		if(numTabs==0)
			this.tabStops=null;
		else
		{
			this.tabStops=new int[numTabs];
			// New channels start at -1, which hasTabs ignores.
			ArrayOps.fillInts(tabStops, -1, 0, numTabs);
		}
	}
	
	/**
	 * @param index is channel index
	 * @param color is channel color 
	 */
	public void setChannel(int index, int color)
	{
		tabStops[index]=color;
	}
	
	/**
	 * Set typesettings mode
	 * @param sizeMode preset index, or a negative mode
	 */	
	void setSizeMode(int sizeMode)
	{
		this.sizeMode=(short)sizeMode;
	}
	
	/** Apply size multiplier
	 * @param scale supplies scale factor for font-relative geometry */
	public TextLayout setScale(float scale)
	{
		this.scale=scale;
		return this;
	}

	/** Compute the length of a text string.
	 * @param buffer text to measure
	 * */
	public float measureText(StringBuffer buffer)
	{
		return measureChars(buffer, 0, buffer.length());
	}
	
	/**
	 * Measure the length of a character sequence at the specified offset
	 * @param text to measure
	 * @param textOffset of text element
	 * @param length of text element
	 */	
	public float measureChars(StringBuffer text, int textOffset,
			int length)
	{
		// The shared buffer grows to fit the longest request and never shrinks.
		if(length>charBuffer.length) charBuffer=new char[length];
		TextUtils.insertChars(text, 
			textOffset, textOffset+length, charBuffer, 0);
		return measureRun(charBuffer, 0, length);
	}

	/** Font size for the current size mode */
	protected final float resolveSize()
	{
		short sizeMode=this.sizeMode;
		// A non-negative mode is a preset index into the cache's sizes. -4 and -3 scale baseSize
		// by the cache's Y or X scale, -2 uses baseSize as is, and any other negative mode,
		// including the default -1, uses the glyph width.
		if(sizeMode>=0)
			return getTypedFont().getSizeValue(sizeMode);
		switch(sizeMode)
		{ 
			case -4:
				return baseSize*getTypedFont().scaleY;
			case -3:
				return baseSize*getTypedFont().scaleX;
			case -2:
				return baseSize;
		}
		return getGlyph().getWidth();
	}

	/**
	 * Wrap a character sequence to lines. Returns start and end offsets
	 * of each line so that all lines have width &le; lineWidth where possible.
	 */
	protected int[] wrapLines(char[] text, int length,
		int[] layout, float lineWidth, char[] breakChars,
		boolean breakAnywhere)
	{
		// source is the start of the current line; lenLine counts the ints written to lineBuffer,
		// two per line.
		int source=0, lenLine=0;
		
		for(;;)
		{
			/* Find next break and its length. */
			int pos0=source, pos1=pos0;
			int lineLen=0;
			for(;;)
			{
				/* Narrowest candidate break, and widest break that fits */
				float minWidth=Integer.MAX_VALUE;
				float bestWidth=0;
				int minPos=-1, bestPos=-1;
				int bestEnd=0, bestNext=0;
				int minEnd=0, minNext=0;
				for(int k=0; k<breakChars.length; k++)
				{
					char keep=breakChars[k];
					int pos2=ArrayOps.indexOfCharRange(text, keep, pos0, 
						length-pos0);
					if(pos2==-1) continue;
					if(pos2<length)
					{
						// The break character is kept in the segment, and the dots that follow it
						// are added too, so an ellipsis stays on the same line.
						pos2++;
						/* Collapse all ellipses */
						for(;pos2<length;pos2++)
							if(text[pos2]!='.') break;
					}
					float width=
						measureRun(text,pos0,pos2-pos0);
					int end;
					// A segment ending in a space that overflows is re-measured without the space,
					// so a trailing space never stops a word from fitting.
					if(lineLen+width>lineWidth && keep==' ')
					{
						end=pos2-1;
						width=measureRun(text,pos0,end-pos0);
					}
					else
						end=pos2;
					if(width<minWidth)
					{
						minWidth=width;
						minEnd=end;
						minPos=k;
						minNext=pos2;
					}
					// Among segments that fit, a newline always wins; otherwise the widest one is
					// taken, unless a newline was already chosen.
					if(lineLen+width<=lineWidth)
					if(keep=='\n' || bestPos==-1 || 
						breakChars[bestPos]!='\n' && width>bestWidth)
					{
						bestWidth=width;
						bestEnd=end;
						bestPos=k;
						bestNext=pos2;
					}
				}
				// No segment fits. If the rest of the text fits, it all joins the line. Otherwise
				// an empty line falls back to splitting characters, then to the narrowest
				// overflowing segment, then to the whole rest.
				if(bestPos==-1)
				{
					int sourceAvail=length-pos0;
					float sourceWidth=measureRun(text, pos0, sourceAvail);
					float width=lineLen+sourceWidth;
					if(width<=lineWidth)
					{
						pos0=pos1=length;
					}
					else if(lineLen==0)
					{
						/* On empty line, fall back to some
						 * wordbreak strategy. */
						if(breakAnywhere)
						{
							/* Split characters */
							int i=pos0+1;
							for(;i<=length;i++)
								if(
									measureRun(text,pos0,i-pos0)
									 <=lineWidth)
									continue;
								else
									break;
							// i stopped one past the last length that fit, so the line ends at
							// i-1.
							pos0=pos1=Math.max(i-1, Math.min(pos0+1, length));
						}
						else if(minPos!=-1)
						{
							// use narrowest break
							pos1=minEnd;
							pos0=minNext;
						}
						else
						{
							// No break on line
							pos0=pos1=length;
						}
					}
				}
				else
				{
					// Segment widths are added truncated to whole units.
					lineLen+=(int)bestWidth;
					pos1=bestEnd;
					pos0=bestNext;
				} 
				// The line is closed when nothing more fits, the text is used up, or the segment
				// ended with a newline; otherwise another segment is appended.
				if(bestPos==-1 ||
					pos1>=length ||
					text[pos1-1]=='\n') 
				{
					// Trailing spaces and newlines are trimmed from the line end, never back past
					// its start.
					while(pos1>source)
					{
						char c=text[pos1-1];
						if(c==' ')
							pos1--;
						else if(c=='\n')
							pos1--;
						else
							break;
					}
					// Pairs are always written two at a time and the length stays even, so one
					// doubling always leaves room for both entries.
					if(lineBuffer.length<=lenLine)
					{
						int[] newBuff=
							new int[lineBuffer.length*2];
						System.arraycopy(lineBuffer, 0, 
							newBuff, 0, lenLine);
						lineBuffer=newBuff;
					}
					lineBuffer[lenLine++]=source;
					lineBuffer[lenLine++]=pos1;
					if(pos0>=length)
					{
						// The caller's array is reused only when it has exactly the right length.
						int[] dest=
							(layout==null || layout.length!=lenLine 
							? new int[lenLine]
							: layout);
						System.arraycopy(lineBuffer, 0, 
							dest, 0, lenLine);
						return(dest);
					}
					source=pos0;
					break;
				}
			}
		}
	}

	public final int[] splitLines(char[] text, int length, 
		int[] layout, BoundingBox bnd, boolean breakAnywhere)
	{
		float adjustedWidth=(bnd==null ? 
			0.0f : bnd.getSizeX());
		if(adjustedWidth==0)
		{
			if(ArrayOps.indexOfCharRange(text, '\n', 0, length)==-1)
			{
				layout=(layout==null || layout.length!=2
					? new int[2]
					: layout);
				layout[0]=0;
				layout[1]=length;
			}
			else
				layout=wrapLines(text, length, layout, 
					Integer.MAX_VALUE, BREAK_CHARS, breakAnywhere);
		}
		else
			layout=wrapLines(text, length, layout, 
				(int)adjustedWidth, BREAK_CHARS, breakAnywhere);
		return layout;
	}

	/** True when any channel has a colour other than -1 or white */
	public final boolean hasTabs()
	{
		if(tabStops!=null)
			for(int i=0; i<tabStops.length; i++)
			{
				int tab=tabStops[i];
				if(tab!=-1 && tab!=0x00FFFFFF)
					return true;
			}
		return false;
	}

	/**
	 * Compute width of lines of text. 
	 */
	public float measureLines(char[] text, 
		int[] lines, float[] width)
	{
		int j=0, k=0;
		float maxWidth=0;
		// width.length sets the line count, so lines must hold two entries per width entry.
		while(j<width.length)
		{
			int textOffset=lines[k++]; 
			int textLength=lines[k++]-textOffset;
			// Empty lines count as width 0 without a call to measureRun.
			float subwidth=(textLength==0 ? 
					0.0f
				: 	measureRun(text, 
						textOffset, textLength));
			width[j++]=subwidth;
			if(subwidth>maxWidth)
				maxWidth=subwidth;
		}
		return maxWidth;
	}
	
	public final boolean isLoaded()
	{
		return loaded;
	}
	
}
