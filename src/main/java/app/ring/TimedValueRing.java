package app.ring;

public class TimedValueRing extends ValueRing
{
	private final long[] stamps;

	// region Construction

	public TimedValueRing(int capacity)
	{
		super(capacity);
		this.stamps = new long[capacity];
	}

	// endregion
	// region Operations

	public final int addStamped(float value, long stamp)
	{
		// The stamp goes into the same slot the value took, so both arrays stay aligned by index.
		int index = add(value);
		stamps[index] = stamp;
		return index;
	}

	// endregion
	// region Windowed Average

	/**
	 * Returns the average of samples whose age ({@code now - stamp}, narrowed
	 * to {@code int}) is less than 200. Division is by the count of included
	 * samples; when no sample is included the result is {@code Float.NaN}.
	 *
	 * @param now the current time stamp
	 * @return the average of the in-window samples
	 */
	public float averageRecent(long now)
	{
		int size = cursor.getSize();
		float sum = 0.0F;
		int count = 0;
		for (int i = 0; i < size; i++)
		{
			// i stays below size, so indexFromNewest never yields -1 here; the walk runs from
			// newest to oldest.
			int index = cursor.indexFromNewest(i);
			if ((int)(now - stamps[index]) < 200)
			{
				sum += values[index];
				count++;
			}
		}
		return sum / count;
	}

	// endregion
}
