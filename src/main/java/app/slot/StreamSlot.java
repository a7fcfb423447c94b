/*
 * Holds one stream with a priority and sequence number.
 */
package app.slot;

class StreamSlot {
	public Stream stream;
	public int priority, sequence;

	public final boolean isPlaying() {
		return stream != null && stream.getState() == 2;
	}

	/**
	 * Releases the stream (state 4) before dropping it.
	 */
	public void clear() {
		if(stream != null) {
			stream.release();
			stream = null;
		}
		priority = 0;
		sequence = 0;
	}
}
