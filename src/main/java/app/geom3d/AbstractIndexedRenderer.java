/*
 * Routes indexed rendering to a typed method by vertex component type code, so callers can pass
 * vertex data as a plain Object. Subclasses implement the four typed variants. They can reuse the
 * shared static scratch index array and vectors, which are allocated once and shared by every
 * instance.
 */
package app.geom3d;

import com.nornetor.jmes.math.vec.VecF3D;

public abstract class AbstractIndexedRenderer extends Shape3D {
	
	/**
	 * Static scratch storage, so every renderer instance and subclass writes into the same arrays
	 * and vectors.
	 */
	protected static final int[] tempIndices = new int[3];
	protected static final VecF3D tempVecA = new VecF3D();
	protected static final VecF3D tempVecB = new VecF3D();
	private static final VecF3D tempVecC = new VecF3D();
	public abstract void renderByteIndexed(short[] indices, byte[] vertices, int range, int numComponents, int start, int stride);
	public abstract void renderShortIndexed(short[] indices, short[] vertices, int range, int numComponents, int start, int stride);
	public abstract void renderIntIndexed(short[] indices, int[] vertices, int range, int numComponents, int start, int stride);
	public abstract void renderFloatIndexed(short[] indices, float[] vertices, int range, int numComponents, int start, int stride);
	
	/**
	 * Codes are 0 byte, 1 short, 4 float and 66 fixed point int. Any other code renders nothing,
	 * and vertexData must be the matching array type or the cast throws ClassCastException.
	 */
	public void renderIndexed(short[] indices, Object vertexData, int range, int numComponents, int vertexDataComponentType, int start, int stride) {
		switch (vertexDataComponentType) {
			case 0: // byte
				renderByteIndexed(indices, (byte[])vertexData, range, numComponents, start, stride);
				break;
			case 1: // short
				renderShortIndexed(indices, (short[])vertexData, range, numComponents, start, stride);
				break;
			case 4: // float
				renderFloatIndexed(indices, (float[])vertexData, range, numComponents, start, stride);
				break;
			case 66: // fixed point int
				renderIntIndexed(indices, (int[])vertexData, range, numComponents, start, stride);
				break;
		}
	}

}
