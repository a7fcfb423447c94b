package app.pixel;

/**
 * Packed sprite atlas: an ordered list of short-word sections (font container, glyph regions,
 * frame data and sprite sets, in the order SpriteFrames.buildContainer adds them). A section is
 * found by the index it was added under.
 */
public class Atlas
{
	private short[][] sections = new short[4][];
	private int count;

	/**
	 * Appends a section; its index is the number of sections added before it.
	 */
	public void addSection(short[] section)
	{
		if(count == sections.length)
		{
			short[][] larger = new short[count * 2][];
			System.arraycopy(sections, 0, larger, 0, count);
			sections = larger;
		}
		sections[count++] = section;
	}

	/**
	 * Returns the section added at the given index; the array is shared, not copied.
	 */
	public short[] getSection(int index)
	{
		if(index < 0 || index >= count)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return sections[index];
	}
}
