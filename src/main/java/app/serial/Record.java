/*
 * Objects that write a body to DataOutput and read bodies back with a given size.
 */
package app.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public
interface Record
{
	public void writeBody(DataOutput out) throws IOException;
	public void readBody(DataInput in, int size) throws IOException;
}
