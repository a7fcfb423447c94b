package app.render2;

import app.element.RenderContext;
import app.element.Tex2DSprite;
import app.layout.ColorUtil;
import ads.util.IntBlockList;

public class TextureGenState extends Tex2DSprite
{   
	public TextureGenState(TextureGenState src)
	{
		super(src);
	}
	public TextureGenState(RenderContext context)
	{
		super(context);
	}
	
	private static boolean usesTexCoords(int blendMode)
	{
		return blendMode == 1 || 
				blendMode == 2;
	}
	
	static int twice(int i)
	{
		return i * 2;
	}

	/**
	 * In blend modes 1 and 2 the color is stored as floats in the UV coordinate buffer, which is
	 * created once and then reused. Other modes drop the buffer.
	 */
	@Override
	public void setColor(int rgba)
	{
		super.setColor(rgba);
		if(usesTexCoords(blendMode))
		{
			float coords[] = getUvCoords();
			
			//no coordinate buffer yet?
			if (coords == null)
			{
				coords = ColorUtil.newFloatBuffer(2);
				setUvCoords(coords);
			}

			//write the color into the coordinate buffer
			ColorUtil.readFloats(rgba, 2, coords, 0);
			// The renderer compares these arrays by reference, so it is told of the new values.
			final GlRenderer renderer = (GlRenderer) getRenderer().getRoot();
			if (renderer != null)
				renderer.markBuffersDirty(0);
		}
		else
		{
			setUvCoords(null);
		}
	}
	
	@Override
	public void setBlendMode(int blendMode)
	{
		// super must run first so that setColor sees the new blend mode.
		super.setBlendMode(blendMode);
		
		//update color data
		setColor(getColor());
	}

	@Override
	public Object copy()
	{
		return new TextureGenState(this);
	}

	/**
	 * Appends two ints: the texture's pixel format, then the blend mode.
	 */
	void writeTo(IntBlockList data)
	{
		data.add(texture.getBitDepth());
		data.add(blendMode);
	}
}
