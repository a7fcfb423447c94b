/*
 * Encodes a Hashtable of String keys and tagged values: each entry is a one-byte type tag, the
 * value, then the key as UTF, and a 0xff byte ends the table. readTable stops at the first tag
 * readValue does not recognise, for which it returns null. Stream helpers read a fixed number of
 * bytes or drain a stream into one array.
 */
package app.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract
class TableCodec
{
	/**
	 * Shared 16 KiB read buffer, created on the first readAllBytes call and reused by later calls.
	 */
	private static byte[] buffer;
	
	
	public static
	void readTable(DataInput in, Hashtable table) throws IOException
	{
		Object value;
		while((value=readValue(in)) != null) {
			// A value precedes its key in the stream, so the key is read only after a recognised
			// tag.
			table.put(in.readUTF(), value);
		}
	}
	
	public static
	void readFully(InputStream in, byte[] buf, int size) throws IOException
	{
		readFullyAt(in, buf, 0, size);
	}
	
	public static
	void readFullyAt(InputStream in, byte[] buf, int pos, int stop) throws IOException
	{
		int got;
		int total=0;
		while(true) {
			got = in.read(buf, pos+total, stop-total);
			if(got>0) {
				total += got;
			}
			
			// Stops once stop bytes have been read in total or the stream reports its end; a read
			// of zero bytes simply tries again.
			if((total>=stop) || (got<0)) {
				break;
			}
		}
	}
	
	public static
	byte[] readAllBytes(InputStream in)
	{
		if(buffer==null) {
			buffer = new byte[16384];
		}
		
		byte[] buf = buffer;
		
		byte[] all = new byte[0];
		int got = 0;
		
		// Each chunk grows the result by copying into a new array, so 20000 bytes read as chunks
		// of 16384 and 3616 end as one 20000-byte array.
		while(got!=-1) {
			try{
				got = -1;
				// An IOException ends the loop like end of stream, keeping the bytes already
				// gathered.
				try{ got=in.read(buf); }catch(IOException e){}
				if(got>0) {
					byte[] tmp = new byte[all.length+got];
					if(all.length>0) {
						System.arraycopy(all, 0, tmp, 0, all.length);
					}
					System.arraycopy(buf, 0, tmp, all.length, got);
					all=tmp;
				}
			}catch(Exception e) {
				return null;
			}
		}
		
		return all;
	}
	
	public static
	Object readValue(DataInput in) throws IOException
	{
		switch(in.readByte() & 0xff) {
		case 0: return new Byte(in.readByte());
		case 1: return new Short(in.readShort());
		case 2: return new Integer(in.readInt());
		case 3: return new Long(in.readLong());
		case 4: return new Float(in.readFloat());
		case 5: return new Double(in.readDouble());
		case 6: return new Boolean(in.readBoolean());
		case 7: return in.readUTF();
		default: return null;
		}
	}
	
	public static
	void writeTable(DataOutput out, Hashtable table) throws IOException
	{
		Enumeration keys = table.keys();
		while(keys.hasMoreElements()) {
			String n = (String) keys.nextElement();
			// Entries whose value has no tag are left out, so no untagged key is written.
			if(writeValue(out, table.get(n))) {
				out.writeUTF(n);
			}
		}
		
		out.writeByte(0xff);
	}
	
	public static
	boolean writeValue(DataOutput out, Object obj) throws IOException
	{
		     // Objects of any other type write nothing, not even a tag, and give false.
		     if(obj instanceof Byte)     { out.writeByte(0x00); out.writeByte(((Byte) obj).byteValue()); }
		else if(obj instanceof Short)    { out.writeByte(0x01); out.writeShort(((Short) obj).shortValue()); }
		else if(obj instanceof Integer)  { out.writeByte(0x02); out.writeInt(((Integer) obj).intValue()); }
		else if(obj instanceof Long)     { out.writeByte(0x03); out.writeLong(((Long) obj).longValue()); }
		else if(obj instanceof Float)    { out.writeByte(0x04); out.writeFloat(((Float) obj).floatValue()); }
		else if(obj instanceof Double)   { out.writeByte(0x05); out.writeDouble(((Double) obj).doubleValue()); }
		else if(obj instanceof Boolean)  { out.writeByte(0x06); out.writeBoolean(((Boolean)obj).booleanValue()); }
		else if(obj instanceof String)   { out.writeByte(0x07); out.writeUTF(obj.toString()); }
		else return false;
		return true;
	}
}
