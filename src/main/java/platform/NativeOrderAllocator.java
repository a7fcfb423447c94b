package platform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.buffer.DirectBufferAllocator;

/**
 * The buffer allocator on Android. GL reads vertex, index and texture data in the device's own
 * byte order, while a new direct buffer is big-endian: every buffer the pool hands out is put in
 * the native order here.
 */
public class NativeOrderAllocator extends DirectBufferAllocator {

	@Override
	public void track(ByteBuffer b) {
		b.order(ByteOrder.nativeOrder());
	}
}
