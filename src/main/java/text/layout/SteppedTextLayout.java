package text.layout;

import layout.FilterAccess2;
import app.layout.Graphics;

/** Draws text once per colour channel, each pass stepped by a multiple
 * of the line height */
public class SteppedTextLayout extends DelegatingTextLayout
{
	/** Step along and across string lines, in units of line height */
	private float stepX, stepY;
	
	public SteppedTextLayout(SteppedTextLayout sample)
	{
		super(sample);
		this.stepX=sample.stepX;
		this.stepY=sample.stepY;
	}

	/** Construct channel-stepped text layout.
	 * @param indices colors to apply, one per channel
	 */
	public SteppedTextLayout(int[] indices)
	{
		// There is one channel per index, and each channel is one draw pass.
		setTabCount(indices.length);
		FilterAccess2.fillChannels(this, indices);
	}
	/**
	 * 
	 * @param index 0 for the horizontal step, otherwise the vertical step
	 * @param scale is step in units of line height
	 */
	public void setStep(int index, float scale)
	{
		if(index==0)
			stepX=scale;
		else
			stepY=scale;
	}

	/** Measure width of character sequence including horizontal steps
	 * @param charSet is character source
	 * @param offset is starting offset in source
	 * @param length of sequence
	 */
	public float measureRun(char[] charSet, int offset, int length)
	{
		// Each extra pass adds |stepX| line heights. For example, width 50, line height 10, stepX
		// 0.2 and 3 channels give 50+10*0.2*2=54.
		float y=inner.getLineHeight();
		return inner.measureRun(charSet, offset, length)
			+y*Math.abs(stepX)*(getTabCount()-1);
	}

	/** Render a character sequence */
	public void drawRun(Graphics g, char[] charSet, int offset, int length,
			float x, float y, int align)
	{
		float w=inner.getLineHeight();
		float dx=stepX*w;
		float dy=w*stepY;
		int glyphCount=getTabCount();
		// Negative steps move the start forward, so the passes step back and the last one lands on
		// the original position. For example, dx=-2 with 3 passes draws at x+4, x+2 and x.
		if(dx<0)
			x-=(glyphCount-1)*dx;
		if(dy<0)
			y-=(glyphCount-1)*dy;
		for(int i=0; i<glyphCount; i++)
		{
			g.setColorInt(getChannel(i));
			inner.drawRun(g, charSet, offset, length, x, y, align);
			x+=dx; y+=dy;
		}
	}

	/** Line height with steps
	 */
	public float getLineHeight()
	{
		float w=inner.getLineHeight();
		float height=w;
		// Each extra pass adds |stepY| line heights, matching the vertical spread of drawRun.
		height+=Math.abs(stepY)*w*(getTabCount()-1);
		return height;
	}

	public int getGlyphCount()
	{
		return getTabCount();
	}
	
	public Object copy()
	{
		return new SteppedTextLayout(this);
	}
}
