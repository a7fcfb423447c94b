/*
 * Static front end over one shared BufferAllocator. It allocates and tracks byte buffers, copies
 * and frees them, views a byte buffer as short, int or float data, and moves elements between
 * packed arrays and strided NIO buffers. setAllocator must run before any allocate, copy or free.
 * The read and write helpers set the buffer position themselves and leave it just past the last
 * element moved.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import app.pixel.ArrayTypes;

public class BufferPool {

	/**
	 * This is null until setAllocator runs, and allocate and free call it directly, so using them
	 * first throws NullPointerException.
	 */
	private static BufferAllocator allocator;

	/**
	 * The byte size is the element count times ArrayTypes.sizeOf(baseType); for example, 10
	 * elements of a type sized 4 give a 40-byte buffer.
	 */
	public static ByteBuffer allocateSized(int baseType, int numElements, String name) {
		return allocate(numElements * ArrayTypes.sizeOf(baseType), name);
	}

	public static ByteBuffer allocate(int size, String name) {
		final ByteBuffer buf = allocator.allocate(size, name);
		allocator.track(buf);
		return buf;
	}

	/**
	 * A null source returns null. The first rewind makes the put copy from index 0 up to the
	 * source limit into a buffer of equal capacity. The final rewinds leave both buffers at
	 * position 0.
	 */
	public static ByteBuffer copy(ByteBuffer source, String name) {
		if(source == null) {
			return null;
		}
		final ByteBuffer dest = allocate(source.capacity(), name);
		source.rewind();
		dest.put(source);
		dest.rewind();
		source.rewind();
		return dest;
	}

	public static void free(ByteBuffer object) {
		allocator.release(object);
	}

	/**
	 * When stride and run length are equal the data is contiguous, so one bulk get moves count
	 * times numPerIndex elements. Otherwise each run of numPerIndex elements starts typeSize apart
	 * in the source and is packed back to back in dest. For example, numPerIndex 3, typeSize 4,
	 * srcPos 0 and count 2 read positions 0-2 and 4-6 into six consecutive slots.
	 */
	public static void readBytes(ByteBuffer source, byte[] dest, int destPos, int numPerIndex, int typeSize, int srcPos, int count) {
		if(typeSize == numPerIndex) {
			source.position(srcPos);
			source.get(dest, destPos, count * numPerIndex);
		} else {
			for(int i = 0; i < count; i++) {
				source.position(srcPos);
				source.get(dest, destPos, numPerIndex);
				destPos += numPerIndex;
				srcPos += typeSize;
			}
		}
	}

	public static void readFloats(FloatBuffer source, float[] dest, int destPos, int numPerIndex, int typeSize, int srcPos, int count) {
		if(typeSize == numPerIndex) {
			source.position(srcPos);
			source.get(dest, destPos, count * numPerIndex);
		} else {
			for(int i = 0; i < count; i++) {
				source.position(srcPos);
				source.get(dest, destPos, numPerIndex);
				destPos += numPerIndex;
				srcPos += typeSize;
			}
		}
	}

	public static void readInts(IntBuffer source, int[] dest, int destPos, int numPerIndex, int typeSize, int srcPos, int count) {
		if(typeSize == numPerIndex) {
			source.position(srcPos);
			source.get(dest, destPos, count * numPerIndex);
		} else {
			for(int i = 0; i < count; i++) {
				source.position(srcPos);
				source.get(dest, destPos, numPerIndex);
				destPos += numPerIndex;
				srcPos += typeSize;
			}
		}
	}

	public static void readShorts(ShortBuffer source, short[] dest, int destPos, int numPerIndex, int typeSize, int srcPos, int count) {
		if(typeSize == numPerIndex) {
			source.position(srcPos);
			source.get(dest, destPos, count * numPerIndex);
		} else {
			for(int i = 0; i < count; i++) {
				source.position(srcPos);
				source.get(dest, destPos, numPerIndex);
				destPos += numPerIndex;
				srcPos += typeSize;
			}
		}
	}

	/**
	 * ArrayTypes.kindOf picks the view: 1 gives shorts, 2 ints and 4 floats, and any other kind
	 * returns the byte buffer itself.
	 */
	public static Buffer viewAs(ByteBuffer source, int baseType) {
		final int elementSize = ArrayTypes.kindOf(baseType);
		final Buffer buf;
		switch(elementSize) {
			case 1:
				buf = source.asShortBuffer();
				break;
			case 2:
				buf = source.asIntBuffer();
				break;
			case 4:
				buf = source.asFloatBuffer();
				break;
			default:
				buf = source;
				break;
		}
		return buf;
	}

	/**
	 * Inverse of readBytes: packed runs are placed typeSize apart in dest, or written in one bulk
	 * put when the two sizes match.
	 */
	public static void writeBytes(ByteBuffer dest, byte[] source, int srcPos, int numPerIndex, int typeSize, int destPos, int count) {
		if(typeSize == numPerIndex) {
			dest.position(destPos);
			dest.put(source, srcPos, count * numPerIndex);
		} else {
			for(int i = 0; i < count; i++) {
				dest.position(destPos);
				dest.put(source, srcPos, numPerIndex);
				srcPos += numPerIndex;
				destPos += typeSize;
			}
		}
	}

	public static void writeFloats(FloatBuffer dest, float[] source, int srcPos, int numPerIndex, int typeSize, int destPos, int count) {
		if(typeSize == numPerIndex) {
			dest.position(destPos);
			dest.put(source, srcPos, count * numPerIndex);
		} else {
			for(int i = 0; i < count; i++) {
				dest.position(destPos);
				dest.put(source, srcPos, numPerIndex);
				srcPos += numPerIndex;
				destPos += typeSize;
			}
		}
	}

	public static void writeInts(IntBuffer dest, int[] source, int srcPos, int numPerIndex, int typeSize, int destPos, int count) {
		if(typeSize == numPerIndex) {
			dest.position(destPos);
			dest.put(source, srcPos, count * numPerIndex);
		} else {
			for(int i = 0; i < count; i++) {
				dest.position(destPos);
				dest.put(source, srcPos, numPerIndex);
				srcPos += numPerIndex;
				destPos += typeSize;
			}
		}
	}

	public static void writeShorts(ShortBuffer dest, short[] source, int srcPos, int numPerIndex, int typeSize, int destPos, int count) {
		if(typeSize == numPerIndex) {
			dest.position(destPos);
			dest.put(source, srcPos, count * numPerIndex);
		} else {
			for(int i = 0; i < count; i++) {
				dest.position(destPos);
				dest.put(source, srcPos, numPerIndex);
				srcPos += numPerIndex;
				destPos += typeSize;
			}
		}
	}

	public static void setAllocator(BufferAllocator allocator) {
		BufferPool.allocator = allocator;
	}
}
