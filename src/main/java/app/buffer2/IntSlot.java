/*
 * Source of values to write and target of IntBatcher transfer results.
 */
package app.buffer2;

public
interface IntSlot
{
	public int nextValue();
	public void setResult(int n);
}
