/*
 * Cache record for one loaded sample: its pool id, asset path, parsed header and the duration
 * taken from that header.
 */
package audioplayer;

import app.slot.WaveHeader;

class SoundEntry
{
	public final String assetPath;
	public final int soundId;
	public WaveHeader sampleData;
	public int streamId=Integer.MIN_VALUE;
	
	public SoundEntry(int soundId, String assetPath)
	{
		this.soundId = soundId;
		this.assetPath = assetPath;
	}
}
