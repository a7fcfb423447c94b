package buffers;

import java.nio.ByteBuffer;

import app.buffer2.IntSlot;
import app.element.IndexArray;
import app.element.RenderContext;
import app.element.Renderer3D;

/**
 * A handle of -1 means no buffer has been allocated. Every instance, copies included, registers
 * with the system when built and unregisters when destroyed.
 */
public class VertexBuffer extends BufferedDrawController implements IntSlot {

	private int drawMode;

	private int handle;

	private GraphicsSystem system;

	protected VertexBuffer(VertexBuffer source) {
		super(source);
		this.system = source.system;
		this.drawMode = source.drawMode;
		// A copy shares the system and drawMode but not the handle, so it allocates and uploads its
		// own buffer on first draw.
		handle = -1;
		system.registerBuffer(this);
	}

	public VertexBuffer(RenderContext engine) {
		super(engine);
		GraphicsSystem glSystem = (GraphicsSystem) engine.getContext3();
		this.system = glSystem;
		handle = -1;
		glSystem.registerBuffer(this);
	}

	@Override
	public void setResult(int result) {
		handle = result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deactivate only if a handle was ever assigned. Unregistering happens in both cases.
		if (handle != -1) {
			system.setBufferActive(this, false);
		}
		system.unregisterBuffer(this);
	}

	@Override
	public final void applyState(Renderer3D caller) {
		IndexArray array = material;
		// Without a material the caller draws directly, with a null array.
		if (array == null) {
			caller.drawVertices(primitiveType, array, stripIndices);
		} else {
			RenderBase renderer = (RenderBase) caller;
			BufferBackedArray backed = (BufferBackedArray) array;
			int dataType = backed.glDataType;
			// Binding is skipped when the renderer's indexPair[1] already equals this handle.
			if (renderer.indexPair[1] != handle) {
				// upload the data on first use, afterwards only rebind it
				if (handle == -1) {
					ByteBuffer buffer = getBuffer();
					system.setBufferActive(this, true);
					renderer.bindBufferTarget(1, handle);
					renderer.uploadBuffer(1, buffer, buffer.capacity(),
							dataType);
				} else {
					renderer.bindBufferTarget(1, handle);
				}
			}
			renderer.drawPrimitives(drawMode, array.getVertexCount(), dataType,
					stripIndices);
		}
	}

	@Override
	public void setPrimitiveType(int type) {
		super.setPrimitiveType(type);
		// drawMode is recomputed from the system each time the primitive type changes.
		drawMode = system.getPrimitiveMode(type);
	}

	public final ByteBuffer getBuffer() {
		return ((BufferBackedArray) material).byteBuffer;
	}

	@Override
	public final int nextValue() {
		return handle;
	}

	@Override
	public Object copy() {
		return new VertexBuffer(this);
	}
}
