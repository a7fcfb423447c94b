/*
 * Wraps another layout held in inner, copying its size mode, base size and scale in setInner and
 * passing glyph lookups and font swaps on to it.
 */
package text.layout;

public abstract class DelegatingTextLayout extends TextLayout
{
	/** Wrapped layout that does the measuring and drawing */
	protected TextLayout inner;

	public DelegatingTextLayout()
	{
		// Size mode -1 and base size 0 hold until setInner copies the wrapped layout's values.
		super(-1,0);
	}

	protected DelegatingTextLayout(DelegatingTextLayout sample)
	{
		super(sample);
		inner=sample.inner;
	}
	
	public void initialize()
	{
		super.initialize();
		if(inner!=null) inner.initialize();
	}

	public void setInner(TextLayout textLayout)
	{
		this.inner=textLayout;
		setSizeMode(textLayout.getSizeMode());
		setBaseSize(textLayout.getBaseSize());
		setScale(textLayout.getScale());
	}

	public final FontGlyph getGlyph()
	{
		return inner.getGlyph();
	}

	protected boolean canSwapFont(FontGlyph font)
	{
		inner.swapFont(font);
		return true;
	}
}
