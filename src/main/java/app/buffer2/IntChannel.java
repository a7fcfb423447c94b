package app.buffer2;

/*
	Used with IntBatcher
	Implement these methods to send and receive ints on a numbered channel
*/
public
interface IntChannel
{
	/**
	 * IntBatcher passes from=0 and to=count, e.g. read(id, v, 0, 1) for one value.
	 */
	public void write(int id, int[] values, int from, int to);
	public void read(int id, int[] values, int from, int to);
}
