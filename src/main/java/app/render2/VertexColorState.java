/*
 * Extends MatrixTransform with a cached four-float vector derived from matrix entries 4 to 7, the
 * last scaled by scale. Rotation, vector 1 and scale changes mark the cache dirty, and getMatrix
 * refreshes it lazily before copying.
 */
package app.render2;

import app.element.RenderContext;
import app.layout.ColorUtil;
import app.scene7.MatrixTransform;

public class VertexColorState extends MatrixTransform
{
	private final float vector[] = new float[4];
	private boolean dirty = true;
	private float scale = 1f;
	
	public VertexColorState()
	{
		this((RenderContext)null);
	}
	public VertexColorState(VertexColorState src)
	{
		super(src);
		final float old[] = src.vector;
		System.arraycopy(old, 0, vector, 0, vector.length);
		
		dirty = src.dirty;
		scale = src.scale;
	}
	public VertexColorState(RenderContext context)
	{
		super(context);
	}
	
	/**
	 * Writes four 4-float colors then one zero, so dst needs at least 17 entries.
	 */
	public static void writeDefaults(float dst[])
	{
		int offset = 0;
		
		ColorUtil.readFloats(0x333333, 2, dst, offset);
			offset += 4;
		
		ColorUtil.readFloats(0xFFCCCCCC, 2, dst, offset);
			offset += 4;
		
		ColorUtil.readFloats(0, 2, dst, offset);
			offset += 4;
		
		ColorUtil.readFloats(0, 2, dst, offset);
			offset += 4;
		
		dst[offset] = 0f;
	}
	
	@Override
	public void setRotation(float z)
	{
		super.setRotation(z);
		dirty = true;
	}
	@Override
	public void setVector(int i, float x, float y, float w)
	{
		super.setVector(i, x, y, w);
		if(i == 1)
		{
			dirty = true;
		}
	}
	boolean setScale(float s)
	{
		if(s != scale)
		{
			scale = s;
			dirty = true;
			// Returns true only when the scale actually changed and enabled is false.
			return !enabled;
		}
		return false;
	}
	public void getMatrix(float dst[], boolean set)
	{
		if(dirty)
		{
			dirty = false;
			// Example: matrix[7] = 2 with scale 0.5 stores 1 in vector[3], which lands in dst[7].
			vector[3] = matrix[7] * scale;
			vector[0] = matrix[4];
			vector[1] = matrix[5];
			vector[2] = matrix[6];
		}
		System.arraycopy(matrix, 0, dst, 0, matrix.length);
		System.arraycopy(vector, 0, dst, 4, 4);
	}

	@Override
	public Object copy()
	{
		return new VertexColorState(this);
	}
}
