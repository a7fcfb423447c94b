/*
 * Sets GL face culling from two inherited LineStyle fields: style chooses the culled face or turns
 * culling off, and weight chooses front-face winding; resetCulling restores culling off with
 * counter-clockwise front faces.
 */
package app.render2;

import android.opengl.GLES20;
import app.element.RenderContext;
import app.scene7.LineStyle;

public class CullState extends LineStyle
{
	public CullState(CullState src)
	{
		super(src);
	}
	public CullState(RenderContext context)
	{
		super(context);
	}
	
	public static void resetCulling(GlWrapper gl)
	{
		gl.glDisable(GLES20.GL_CULL_FACE);
		gl.glFrontFace(GLES20.GL_CCW);
	}
	
	public void apply(GlWrapper gl)
	{
		//face culling
		int bfValue = style;
		
		// Style 2 turns culling off; 0 culls back faces and any other value culls front faces.
		if(bfValue == 2)
		{
			gl.glDisable(GLES20.GL_CULL_FACE);
		}
		else 
		{
			//enable face culling mode
			gl.glEnable(GLES20.GL_CULL_FACE);
			
			//back or front face culling?
			gl.glCullFace(
					bfValue == 0 ? 
					GLES20.GL_BACK : GLES20.GL_FRONT);
		}
		
		int cwValue = weight;
		gl.glFrontFace(cwValue == 0 ? GLES20.GL_CCW : GLES20.GL_CW);
	}

	@Override
	public Object copy()
	{
		return new CullState(this);
	}
}
