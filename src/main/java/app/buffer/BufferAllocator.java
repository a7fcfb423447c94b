/*
 * Contract for allocating, tracking and releasing named byte buffers.
 */
package app.buffer;

import java.nio.ByteBuffer;

public interface BufferAllocator {

	void release(ByteBuffer b);

	ByteBuffer allocate(int size, String name);

	void track(ByteBuffer b);
}
