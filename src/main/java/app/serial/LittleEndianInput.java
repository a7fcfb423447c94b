/*
 * Reads primitive values from a wrapped InputStream as a DataInput in little-endian order, least
 * significant byte first, while plain stream calls pass straight to the source. Multi-byte values
 * are assembled from successive single-byte reads, and readFloat and readDouble reinterpret the
 * bits of readInt and readLong through MathUtil.
 */
package app.serial;

import app.math.MathUtil;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import strutil.TextUtils;

public
class LittleEndianInput extends InputStream implements DataInput
{
	private InputStream source;
	
	public
	LittleEndianInput(InputStream in)
	{
		source = in;
	}


	@Override
	public final
	int available() throws IOException
	{
		return source.available();
	}

	@Override
	public final
	void close() throws IOException
	{
		source.close();
	}

	@Override
	public final
	int read() throws IOException
	{
		return source.read();
	}

	@Override
	public final
	int read(byte[] b) throws IOException
	{
		return source.read(b, 0, b.length);
	}

	@Override
	public final
	int read(byte[] b, int offset, int length) throws IOException
	{
		return source.read(b, offset, length);
	}

	@Override
	public final
	boolean readBoolean() throws IOException
	{
		return read() != 0;
	}

	@Override
	public final
	byte readByte() throws IOException
	{
		return (byte) source.read();
	}

	@Override
	public final
	char readChar() throws IOException
	{
		// Example: bytes 0x41 then 0x00 give char 0x0041, 'A'.
		return (char) ((source.read() & 0xff) | ((source.read() & 0xff)<<8));
	}

	@Override
	public final
	double readDouble() throws IOException
	{
		return MathUtil.doubleFromBits(readLong());
	}

	@Override
	public final
	float readFloat() throws IOException
	{
		return MathUtil.getBackendValue(readInt());
	}

	@Override
	public final
	void readFully(byte[] b) throws IOException
	{
		readFully(b,0,b.length);
	}

	@Override
	public final
	void readFully(byte[] b, int offset, int length) throws IOException
	{
		int total=0;
		// Loops because one read may return fewer bytes than requested.
		while(total<length) {
			int got = source.read(b, offset+total, length-total);
			// Stop at the end of the stream
			if(got<0) {
				break;
			}
			total += got;
		}
		
	}

	@Override
	public final
	int readInt() throws IOException
	{
		// Each byte is masked to 0..255 before shifting, so bytes 01 02 03 04 give 0x04030201.
		return (source.read() & 0xff) |
				((source.read() & 0xff) << 8) |
				((source.read() & 0xff) <<16) |
				((source.read() & 0xff) <<24);
	}

	@Override
	public
	String readLine() throws IOException
	{
		return TextUtils.readLine(this);
	}

	@Override
	public final
	long readLong() throws IOException
	{
		// Each byte is cast to long before its shift, so shifts of 32 and more keep their bits
		// instead of wrapping as an int shift would.
		return ((long) source.read())     |
				((long) source.read())<<8  |
				((long) source.read())<<16 |
				((long) source.read())<<24 |
				((long) source.read())<<32 |
				((long) source.read())<<40 |
				((long) source.read())<<48 |
				((long) source.read())<<56;
	}

	@Override
	public final
	short readShort() throws IOException
	{
		return (short)(((short) source.read()) |
				(((short) source.read())<<8));
	}

	@Override
	public final
	String readUTF() throws IOException
	{
		// The two-byte length prefix is read in this class's little-endian order, and the body is
		// decoded as UTF-8.
		byte[] bytes= new byte[this.readUnsignedShort()];
		readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	@Override
	public final
	int readUnsignedByte() throws IOException
	{
		return source.read();
	}

	@Override
	public final
	int readUnsignedShort() throws IOException
	{
		return ((short) source.read())  |
				(((short) source.read())<<8);
	}

	@Override
	public final
	long skip(long n) throws IOException
	{
		return source.skip(n);
	}
	
	@Override
	public final
	int skipBytes(int n) throws IOException
	{
		// Returns the count the source actually skipped, which can be fewer than n.
		return (int) source.skip(n);
	}
}
