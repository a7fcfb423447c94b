/*
 * Base for index arrays: it builds a VertexArray with the fixed code 422, and both float accessors
 * fail through Log.failIllegalState instead of reading or writing.
 */
package app.element;

import log.Log;

public abstract class IndexArray extends VertexArray {

	protected IndexArray(RenderContext device, int type) {
		super(device, 422, type);
	}

	protected IndexArray(IndexArray original) {
		super(original);
	}

	@Override
	public final void setFloats(int offset, float[] src, int count,
			int stride) {
		Log.failIllegalState("IdxArray", "setVertices",
				"Data of type float is not supported!");
	}

	@Override
	public final void getFloats(float[] dst, int offset, int length) {
		Log.failIllegalState("IdxArray", "setVertices",
				"Data of type float is not supported!");
	}
}
