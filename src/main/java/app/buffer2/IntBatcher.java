/*
 * Collects ints for one channel of an IntChannel in a growable array and sends them in a single
 * write on flush, while fetch reads straight from the channel one int at a time. transfer and
 * transferAll move values between IntSlot receivers and that channel in either direction, with the
 * sentinel marking the end of a read sequence.
 */
package app.buffer2;

import ads.util.ArrayOps;
import ads.util.ObjectBlockList;

/*
	Provides 'batching' of writes to one channel of an IntChannel
*/
public
class IntBatcher
{
	/* ----------- Instance variables ------------------------------------------------------------*/
	
	// One-element buffer for fetch()
	private final int[] scratch = new int[1];
	
	// Guards buffer and cursor; buffer itself is replaced when it grows
	private final Object lock = new Object();
	
	private final IntChannel sink;
	private final int channel;
	/**
	 * Value a read returns to mark the end; it is also handed to receivers as the result of every
	 * write-direction transfer.
	 */
	private final int sentinel;
	
	private int[] buffer = new int[32];
	private int cursor;
	
	
	/* ----------- Initialization ----------------------------------------------------------------*/
	
	public
	IntBatcher(IntChannel in, int out, int sentinal)
	{
		sink = in;
		channel = out;
		sentinel = sentinal;
	}
	
	
	/* ----------- Public methods ----------------------------------------------------------------*/
	
	public
	void append(final int byte_in)
	{
		synchronized(lock) {
			// A full buffer doubles, so the 33rd append grows 32 slots to 64.
			if(cursor==buffer.length) {
				buffer = ArrayOps.copyIntsInto(buffer, new int[buffer.length*2]);
			}
			
			buffer[cursor++] = byte_in;
		}
	}
	
	
	
	public final
	int fetch()
	{
		sink.read(channel, scratch, 0, 1);
		return scratch[0];
	}
	
	public
	void flush()
	{
		synchronized(lock) {
			sink.write(channel, buffer, 0, cursor);
			// Resetting after the write means each flush sends only values appended since the
			// previous flush.
			cursor = 0;
		}
	}
	
	public
	boolean transfer(IntSlot receiver, boolean fetch)
	{
		if(fetch) {
			final int port = fetch();
			receiver.setResult(port);
			return (port!=sentinel);
		}else{
			append(receiver.nextValue());
			receiver.setResult(sentinel);
			return true;
		}
	}
	
	public
	void transferAll(ObjectBlockList collection, boolean read_in)
	{
		final int n = collection.size();
		for(int i=0; i < n; i++) {
			transfer((IntSlot) collection.get(i), read_in);
		}
	}
	
	public
	void flushIfPending()
	{
		if(cursor>0) {
			flush();
		}
	}
}
