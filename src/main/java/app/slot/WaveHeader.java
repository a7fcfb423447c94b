/*
 * Parses a wave header from a DataInput into public fields: three four-character tags with a flags
 * word, then the format block. It skips any format bytes past the standard 16, then steps over
 * chunks until it finds the data chunk. getDurationMs then uses AudioUtil on those fields.
 */
package app.slot;

import java.io.DataInput;
import java.io.IOException;

public class WaveHeader {
	public String name;
	public int flags;
	public String title;
	public String copyright;
	public int headerSize;
	public short formatTag;
	public short channels;
	public int sampleRate;
	public int bytesPerSecond;
	public short blockAlign;
	public short bitsPerSample;
	public int dataLength;

	public WaveHeader(DataInput in) throws IOException {
		read(in);
	}

	private String readFourCc(DataInput in) throws IOException {
		return readString(in, 4);
	}

	/**
	 * Zero bytes are dropped, so a padded tag comes back shorter than numel.
	 */
	private String readString(DataInput in, int numel) throws IOException {
		StringBuffer b = new StringBuffer();
		for(int i = 0; i < numel; i++) {
			int ch = in.readUnsignedByte();
			if(ch != 0)
				b.append((char) ch);
		}
		return b.toString();
	}

	public int getDurationMs() {
		// For example, 16-bit stereo at 44100 Hz with dataLength 176400 gives format 3, rate
		// 176400, and 1000 ms.
		return AudioUtil.toMillis(getFormatIndex(), sampleRate, dataLength);
	}

	public int getFormatIndex() {
		return AudioUtil.formatIndex(bitsPerSample, channels);
	}

	public void read(DataInput in) throws IOException {
		name = readFourCc(in);
		flags = in.readInt();
		title = readFourCc(in);
		copyright = readFourCc(in);
		headerSize = in.readInt();
		formatTag = in.readShort();
		channels = in.readShort();
		sampleRate = in.readInt();
		bytesPerSecond = in.readInt();
		blockAlign = in.readShort();
		bitsPerSample = in.readShort();
		// skip past extensions, if any
		for(int i = 16; i < headerSize; i++)
			in.readByte();
		// find dataLength
		while(dataLength == 0) {
			String s = readFourCc(in);
			int len = in.readInt();
			if("data".equals(s))
				dataLength = len;
			else
				in.skipBytes(len);
		}
	}
}
