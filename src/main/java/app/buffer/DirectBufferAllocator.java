/*
 * Base allocator that returns a new direct ByteBuffer of the requested size and ignores the name.
 * release and destroy do nothing, and track is left to subclasses.
 */
package app.buffer;

import java.nio.ByteBuffer;

import ads.sort.Disposable;

import ads.util.ObjectBlockList;

public abstract class DirectBufferAllocator implements Disposable, BufferAllocator {

	private ObjectBlockList buffers;
	private ObjectBlockList freeBuffers;

	public DirectBufferAllocator() {
		buffers = new ObjectBlockList(256);
		freeBuffers = new ObjectBlockList(256);
	}

	@Override
	public void release(ByteBuffer b) {
	}

	@Override
	public ByteBuffer allocate(int size, String name) {
		return ByteBuffer.allocateDirect(size);
	}

	@Override
	public void destroy() {
	}
}
