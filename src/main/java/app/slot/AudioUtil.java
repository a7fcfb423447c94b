/*
 * Static helpers for raw audio sizes and panning. formatIndex turns a bit depth and channel count
 * into an index from 0 to 3, byteRate turns that index into bytes per second, and toMillis divides
 * a byte count by that rate.
 */
package app.slot;

public abstract class AudioUtil {
	
	/**
	 * Uses integer division. numBytes * 1000 overflows int once numBytes exceeds 2,147,483, and a
	 * byte rate of 0 throws ArithmeticException.
	 */
	public static int toMillis(int formatIndex, int sampleRate, int numBytes) {
		return numBytes * 1000 / byteRate(formatIndex, sampleRate);
	}
	
	/**
	 * Only 8 or 16 bits with 1 or 2 channels give 0 to 3; anything else gives -1.
	 */
	public static int formatIndex(int bits, int channels) {
		int f;
		switch(bits) {
		case 8:
			switch(channels) {
			case 1: f = 0; break;
			case 2: f = 1; break;
			default: f = -1; break;
			}
			break;
		case 16:
			switch(channels) {
			case 1: f = 2; break;
			case 2: f = 3; break;
			default: f = -1; break;
			}
			break;
		default: f = -1; break;
		}
		return f;
	}
	
	/**
	 * For example, format 3 at 44100 Hz gives 176400; an unknown format gives -1.
	 */
	public static int byteRate(int format, int sampleRate) {
		int size;
		switch(format) {
		case 0:
			size = sampleRate;
			break;
		case 1:
			size = sampleRate * 2;
			break;
		case 2:
			size = sampleRate * 2;
			break;
		case 3:
			size = sampleRate * 4;
			break;
		default: size = -1;
			break;
		}
		return size;
	}
	
	/**
	 * Negative pan lowers the right gain, positive lowers the left; no clamping, so pan -0.25
	 * gives {1, 0.75}.
	 */
	public static void panToGains(float pan, float[] gains) {
		if(pan < 0) {
			gains[0] = 1;
			gains[1] = pan + 1;
		} else if(pan > 0) {
			gains[0] = 1 - pan;
			gains[1] = 1;
		} else {
			gains[0] = 1;
			gains[1] = 1;
		}
	}
}
