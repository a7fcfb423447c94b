/*
 * GlRenderer variant that draws from GL buffer objects. Attribute pointers and index offsets are
 * byte offsets into the bound array and element buffers. bindBufferTarget records each bound name
 * in indexPair, which GlRenderer checks to unbind before its client-array paths. resetState
 * unbinds both targets so that record starts at zero.
 */
package app.render2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.transform.ScaleTransform;
import buffers.StridedBufferArray;

public class VboRenderer extends GlRenderer {

	/**
	 * bindBufferTarget index 0 targets the array buffer and index 1 the element buffer.
	 */
	private static final int[] bufferTargets = { GlWrapper.GL_ARRAY_BUFFER,
			GlWrapper.GL_ELEMENT_ARRAY_BUFFER };

	
	public VboRenderer(BaseGlRenderer element) {
		super(element);
	}

	
	@Override
	protected void resetState() {
		super.resetState();
		bindBufferTarget(0, 0);
		bindBufferTarget(1, 0);
	}

	
	@Override
	protected final void bindBufferTarget(int index, int texId) {
		this.gl.bindBuffer(bufferTargets[index], texId);
		// indexPair[index] must always match the GL binding, since the base class decides on
		// unbinding from it.
		this.indexPair[index] = texId;
	}

	
	/**
	 * Matches attributes to arrays in the same forward order as applyStates, with each pointer
	 * being the array's offset under one shared stride. There is no per-location cache here, so
	 * every call reissues every pointer.
	 */
	@Override
	protected void applyStatesWithMask(StridedBufferArray[] attribArrays,
			ScaleTransform textureState, ScaleTransform[] slots, int stride) {
		final ShaderProgram prog = this.currentProgram;
		final int[] locations = prog.attribLocations;
		final int[] usages = prog.attribUsages;
		drawVertexCount = attribArrays[0].getVertexCount();
		final GlWrapper gl = this.gl;
		for (int i = 0, j = 0; i < locations.length; ++i) {
			int il = locations[i];
			while (usages[i] != attribArrays[j].getState())
				++j;
			final StridedBufferArray bArray = attribArrays[j++];
			gl.vertexAttribPointer(il, bArray.getComponentCount(), bArray.glDataType,
					bArray.containsAny(32), stride, bArray.dataOffset);
		}
		setTransformState(textureState, slots);
	}

	
	@Override
	public void drawPrimitives(int mode, int count, int indexType, short[] partVertexCounts) {
		prepareProgram();
		if (partVertexCounts == null)
			this.gl.drawElements(mode, count, indexType, 0);
		else {
			final GlWrapper gl = this.gl;
			for (int i = 0, offset = 0, parts = partVertexCounts.length, one = indexType == GlWrapper.GL_UNSIGNED_BYTE ? 1 : 2; i < parts; ++i) {
				int p = partVertexCounts[i] & 0xffff;
				gl.drawElements(mode, p, indexType, offset);
				offset += p * one;
			}
		}
	}

	
	@Override
	protected final void uploadBuffer(int index, ByteBuffer buffer,
			int byteCount, int byteLimit) {
		// The whole buffer is sent from its start with static draw usage to the target's bound
		// buffer.
		this.gl.bufferData(bufferTargets[index], byteCount, ((Buffer) buffer).rewind(), GlWrapper.GL_STATIC_DRAW,
				byteLimit);
	}

	
	@Override
	protected final void uploadBufferRange(int index, ByteBuffer buffer,
			int byteOffset, int byteCount, int byteLimit) {
		// The source is positioned at byteOffset, so data is read from the same offset it is
		// written to in the buffer object.
		this.gl.bufferSubData(bufferTargets[index], byteOffset, byteCount,
				((Buffer) buffer).position(byteOffset), byteLimit);
	}
}
