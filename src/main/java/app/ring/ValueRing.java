/*
 * Fixed-capacity ring of float samples; CircularIndex picks each write slot.
 */
package app.ring;

public class ValueRing
{
	float[]		values;
	final CircularIndex	cursor;

	// region Construction

	public ValueRing(int capacity)
	{
		this.cursor = new CircularIndex(capacity);
		this.values = new float[capacity];
	}

	// endregion
	// region Operations

	public int add(float value)
	{
		// When full, unless blocked, claim() reuses the oldest sample's slot.
		int index = cursor.claim();
		values[index] = value;
		return index;
	}

	// endregion
}
