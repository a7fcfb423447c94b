package app.ring;

import ads.render.FlagUtils;

/**
 * Ring bookkeeping only: it tracks read slot, write slot and size for storage held elsewhere.
 */
public class CircularIndex
{
	private int	capacity;
	private int	writeIndex;
	private int	readIndex;
	private int	size;
	private int	flags;

	// region Construction
	public CircularIndex(int capacity)
	{
		this.capacity = capacity;
		// Flags start cleared, so a full ring overwrites its oldest slot until setBlocked(true) is
		// called.
		flags = 0;
		reset();
	}

	// endregion
	// region Operations

	/**
	 * Claims the current write slot and advances the write index. If the buffer
	 * is full, the oldest slot is dropped by advancing the read index, unless the
	 * blocked flag is set (in which case {@code -1} is returned).
	 *
	 * @return the claimed write slot, or {@code -1} if the advance is blocked
	 */
	public int claim()
	{
		int write = writeIndex;
		int read = readIndex;
		int result = write;
		// Equal indices mean empty when size is 0 and full otherwise; e.g. capacity 3 after three
		// claims has both at 0 and size 3.
		if (write == read && size != 0)
		{
			if ((flags & 1) != 0)
				result = -1;
			else
			{
				// Dropping the oldest slot first keeps size at capacity after the increment below.
				read++;
				readIndex = read;
				if (read == capacity)
					readIndex = 0;
				size--;
			}
		}
		if (result != -1)
		{
			write++;
			writeIndex = write;
			if (write == capacity)
				writeIndex = 0;
			size++;
		}
		return result;
	}

	/**
	 * Copies the readable contents of {@code buffer} into {@code result}.
	 *
	 * @param buffer the source buffer
	 * @param result the destination; must be large enough to hold the contents
	 * @param elts number of elements per slot (stride)
	 * @return the number of readable slots that were copied
	 */
	public int copyTo(Object buffer, Object result, int elts)
	{
		int size = getSize();
		if (size <= 0)
			return size;
		int read = getReadIndex();
		// Slots from read to the end of storage; anything past that wraps to slot 0. E.g. capacity
		// 8, read 6, size 4, elts 2 copies ints 12..15, then 0..3.
		int firstcount = getCapacity() - read;
		int firstread = read * elts;
		int sizecount = size * elts;
		if (size <= firstcount)
			System.arraycopy(buffer, firstread, result, 0, sizecount);
		else
		{
			int firstsize = firstcount * elts;
			int secondsize = sizecount - firstsize;
			System.arraycopy(buffer, firstread, result, 0, firstsize);
			System.arraycopy(buffer, 0, result, firstsize, secondsize);
		}
		return size;
	}

	/**
	 * Resets both indices and the size, without changing the capacity or flags.
	 */
	public void reset()
	{
		writeIndex = 0;
		readIndex = 0;
		size = 0;
	}

	// endregion
	// region Accessors
	public final int getCapacity()
	{
		return capacity;
	}

	public final int getReadIndex()
	{
		return readIndex;
	}

	public final int getSize()
	{
		return size;
	}

	/**
	 * Returns the absolute slot index of the sample {@code fromNewest} back from
	 * the newest readable sample ({@code 0} = newest), wrapping as needed.
	 * Returns {@code -1} if {@code fromNewest} is not less than the size.
	 *
	 * @param fromNewest the offset from the newest sample
	 * @return the wrapped absolute slot index, or {@code -1} if out of range
	 */
	public final int indexFromNewest(int fromNewest)
	{
		if (fromNewest >= size)
			return -1;
		// writeIndex is one past the newest; e.g. capacity 4, write 1, fromNewest 2 gives -2,
		// which wraps to 2.
		int index = writeIndex - fromNewest - 1;
		while (index < 0)
			index += capacity;
		return index;
	}

	/**
	 * Releases one readable slot, advancing the read index and decrementing size.
	 *
	 * @return the previous read index, or {@code -1} if the buffer was empty
	 */
	public int release()
	{
		final int size = this.size;
		int index = -1;
		if (size > 0)
		{
			index = readIndex;
			if (++readIndex == capacity)
				readIndex = 0;
			this.size = size - 1;
		}
		return index;
	}

	/**
	 * Sets the capacity and size; the read index becomes {@code 0} and the
	 * write index the size, wrapped to {@code 0} when the ring is full.
	 *
	 * @param newcapacity the capacity to set
	 * @param presize the size to set
	 */
	public void restore(int newcapacity, int presize)
	{
		capacity = newcapacity;
		size = presize;
		readIndex = 0;
		// Assumes the contents occupy slots 0 to presize - 1.
		writeIndex = size;
		if (writeIndex == capacity)
			writeIndex = 0;
	}

	/**
	 * Sets or clears the "blocked" flag, which prevents {@link #claim()} from
	 * advancing the read index when the buffer is full.
	 */
	public void setBlocked(boolean value)
	{
		flags = FlagUtils.combineOrClear(flags, 1, value);
	}

	// endregion
}
