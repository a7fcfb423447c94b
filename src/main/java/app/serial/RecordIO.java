/*
 * Reads and writes a stream of Record bodies ended by a short -1: readAll passes each preceding
 * short to readBody as its size, and writeAll appends the terminator after writeBody.
 */
package app.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract
class RecordIO
{
	public static
	void readAll(Record processor, DataInput in) throws IOException
    {
        short length;
        
        while((length=in.readShort()) != -1) {
        	processor.readBody(in, length);
        }
    }
	
	public static
	void writeAll(Record processor, DataOutput out) throws IOException
    {
		processor.writeBody(out);
		out.writeShort(-1);
    }
	
	public static
	void writeLength(DataOutput out, int n) throws IOException
	{
		out.writeShort(n);
	}
}
