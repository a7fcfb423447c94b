/*
 * Translates small integer codes into GLES20 enum values for primitives, blend factors, data
 * types, texture filters, pixel formats and wrap modes. Each lookup is a static switch or array
 * index with no GL calls.
 */
package app.render2;

import android.opengl.GLES20;

public class GlEnums
{
	static final int PRIMITIVE_MODES[] = {
		GLES20.GL_POINTS, 
		GLES20.GL_LINES, 
		GLES20.GL_LINE_STRIP, 
		GLES20.GL_TRIANGLES, 
		GLES20.GL_TRIANGLE_STRIP};
	
	static final int BLEND_FACTORS[] = {
		GLES20.GL_ZERO, GLES20.GL_ONE, 
		GLES20.GL_SRC_COLOR, GLES20.GL_ONE_MINUS_SRC_COLOR, 
		GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, 
		GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_DST_COLOR, 
		GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_DST_ALPHA, 
		GLES20.GL_SRC_ALPHA_SATURATE
	};
	
	public static int primitiveMode(int code)
	{
		// Indexes the table directly, so only codes 0 to 4 are valid; any other code throws
		// ArrayIndexOutOfBoundsException.
		return PRIMITIVE_MODES[code];
	}
	public static int dataType(int code)
	{
		switch(code)
		{
			case 0:
				return GLES20.GL_BYTE;
			case 1:
				return GLES20.GL_SHORT;
			case 4:
				return GLES20.GL_FLOAT;
			case 66:
				return GLES20.GL_FIXED;
			case 128:
				return GLES20.GL_UNSIGNED_BYTE;
			case 129:
				return GLES20.GL_UNSIGNED_SHORT;
			// Unlisted codes, such as 2 or 3, yield Integer.MIN_VALUE instead of a GL type.
			default:
				return Integer.MIN_VALUE;
		}
	}
	public static int magFilter(int filter)
	{
		switch(filter)
		{
			case 2:
				return GLES20.GL_LINEAR;
			default:
				return GLES20.GL_NEAREST;
		}
	}
	public static int minFilter(int min, int opt)
	{
		// min selects no mipmap (0), nearest mipmap (1) or linear mipmap (2), and opt 1 picks
		// nearest sampling while any other opt picks linear; for example minFilter(2, 0) returns
		// GL_LINEAR_MIPMAP_LINEAR, and unknown min values fall back to GL_NEAREST.
		switch(min)
		{
			case 0:
			{
				return opt == 1 ? 
				   GLES20.GL_NEAREST : GLES20.GL_LINEAR;
			}
			case 1:
			{
				return opt == 1 ? 
				   GLES20.GL_NEAREST_MIPMAP_NEAREST : GLES20.GL_LINEAR_MIPMAP_NEAREST;
			}
			case 2:
			{
				return opt == 1 ? 
				   GLES20.GL_NEAREST_MIPMAP_LINEAR : GLES20.GL_LINEAR_MIPMAP_LINEAR;
			}
			default:
			{
				return GLES20.GL_NEAREST;
			}
		}
	}
	public static int pixelFormat(int code)
	{
		switch(code)
		{
			case 0:
				return GLES20.GL_RGB;
			case 3:
				return GLES20.GL_ALPHA;
			case 4:
				return GLES20.GL_LUMINANCE;
			case 5:
				return GLES20.GL_LUMINANCE_ALPHA;
			default:
				return GLES20.GL_RGBA;
		}
	}
	public static int wrapMode(int code)
	{
		switch(code)
		{
			case 0:
				return GLES20.GL_CLAMP_TO_EDGE;
			default:
				return GLES20.GL_REPEAT;
		}
	}
}
