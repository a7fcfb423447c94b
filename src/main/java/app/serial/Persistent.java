/*
 * Objects that save and restore their state via DataOutput and DataInput.
 */
package app.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public
interface Persistent
{
	public void readState(DataInput in) throws IOException;
	public void writeState(DataOutput out) throws IOException;
}
