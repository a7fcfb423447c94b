package app.layout;

import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import app.math.MathUtil;

/**
 * Utility functions for color manipulation and pixel format conversion.
 * Format 0 stores RGB bytes, format 1 ARGB and format 2 RGBA; formats 3 and 4 take
 * one byte per pixel and format 5 two.
 */
public abstract class ColorUtil
{
	/** Number of bytes per pixel for each format index. */
	private static final byte[] CHANNEL_COUNTS = { 3, 4, 4, 1, 1, 2 };

	/** Bitmasks for each color channel (A, R, G, B). */
	private static final int[] CHANNEL_MASKS = { 0xFF000000, 0x00FF0000, 0x0000FF00, 0x000000FF };

	/** Bit shifts for each color channel (A, R, G, B). */
	private static final int[] CHANNEL_SHIFTS = { 24, 16, 8, 0 };

	/** Float buffer sized for format 1. */
	private static final float[] SCRATCH = newFloatBuffer ( 1 );

	/**
	 * Scales all four color channels of the given color by the given amount.
	 * 
	 * @param color The color to scale.
	 * @param amount The amount to scale by (0 = all channels zero, 1 = no change)
	 * @return The scaled color.
	 */
	public static int scaleChannels ( int color, float amount )
	{
		// Each channel is clamped to 0-255, so an amount above 1 saturates instead of spilling
		// into the next channel. Example: 0x80C86432 at 0.5 gives 0x40643219.
		color = scaleChannelF ( color, 0, amount );
		color = scaleChannelF ( color, 1, amount );
		color = scaleChannelF ( color, 2, amount );
		color = scaleChannelF ( color, 3, amount );

		return color;
	}

	/**
	 * Sets a specific channel on all {@link ChannelAccess} entries in the given list.
	 * 
	 * @param channels The list of entries (some entries may be of other types or null).
	 * @param channel The channel index to set.
	 * @param value The value to set the channel to.
	 */
	public static void setChannelsOn ( ObjectBlockList channels, int channel, int value )
	{
		int nullCount = channels.getNonNullCount ();
		int found = 0;

		// Each non-null entry is handed to setChannel only when it implements ChannelAccess; other
		// non-null entries are skipped.
		for ( int i = 0; found < nullCount; i++ )
		{
			Object obj = channels.get ( i );

			if ( obj != null )
			{
				if ( obj instanceof ChannelAccess )
				{
					ChannelAccess ch = (ChannelAccess) obj;
					ch.setChannel ( channel, value );
				}

				found++;
			}
		}
	}

	/**
	 * Sets the channels on the given {@link ChannelAccess}, using each array index as the channel index.
	 * 
	 * @param channels The target to set values on.
	 * @param values The channel values.
	 */
	public static void fillChannels ( ChannelAccess channels, int[] values )
	{
		// Array index i becomes channel index i, so values[0] goes to channel 0.
		for ( int i = 0; i < values.length; i++ )
			channels.setChannel ( i, values[i] );
	}

	/**
	 * Returns the given color, but with a single channel replaced.
	 * 
	 * @param color The original color.
	 * @param channel The channel to modify (0-3).
	 * @param value The new value for that channel.
	 * @return The original color with the channel set to the given value.
	 */
	public static int withChannel ( int color, int channel, int value )
	{
		// Value must be 0-255; it is not masked, so a larger or negative value overwrites
		// neighbouring channels. Channel 0 is alpha, 3 is blue.
		return (color & ~CHANNEL_MASKS[channel]) | (value << CHANNEL_SHIFTS[channel]);
	}

	/**
	 * Combines two ARGB colors by multiplying all of their channels.
	 * Fast-paths when either color is fully opaque white (0xFFFFFFFF).
	 * 
	 * @param a First color (ARGB8888).
	 * @param b Second color (ARGB8888).
	 * @return Combined color.
     */
	public static int combineColors ( int a, int b )
	{
		// -1 is 0xFFFFFFFF. Multiplying by it would give the same result, since x * 255 / 255 ==
		// x.
		if ( a == -1 ) return b;
		if ( b == -1 ) return a;

		// Example: 0x80FF0000 and 0xFF808080 give 0x80800000.
		return multiplyColors ( a, b );
	}

	/**
	 * Converts pixel data from one format to another.
	 * 
	 * @param srcData The source pixel byte array.
	 * @param srcOffset Pixel offset into the source array.
	 * @param srcFormat Source format.
	 * @param dstData The destination pixel byte array.
	 * @param dstOffset Pixel offset into the destination array.
	 * @param dstFormat Destination format.
	 * @param count Number of pixels to convert.
	 */
	public static void convertBytes ( byte[] srcData, int srcOffset, int srcFormat, byte[] dstData, int dstOffset, int dstFormat, int count )
	{
		int srcPixel = channelCount ( srcFormat );
		int dstPixel = channelCount ( dstFormat );

		int srcCursor = srcPixel * srcOffset;
		int dstCursor = dstPixel * dstOffset;

		// Alpha stays 255 unless the source format carries alpha.
		int a = 255;
		int i = 0;

		for ( ; i < count; i++ )
		{
			// Format 1 stores alpha before RGB and format 2 after it, so ARGB to RGBA moves the
			// alpha byte from first to last.
			if ( srcFormat == 1 )
			{
				a = srcData[srcCursor++]; // alpha first
			}

			int r = srcData[srcCursor++];
			int g = srcData[srcCursor++];
			int b = srcData[srcCursor++];

			if ( srcFormat == 2 )
				a = srcData[srcCursor++];
			else if ( srcFormat == 0 )
				a = 255;

			if ( dstFormat == 1 )
			{
				dstData[dstCursor++] = (byte) a; // alpha first
			}

			dstData[dstCursor++] = (byte) r;
			dstData[dstCursor++] = (byte) g;
			dstData[dstCursor++] = (byte) b;

			if ( dstFormat == 2 )
				dstData[dstCursor++] = (byte) a;
		}
	}

	/**
	 * Converts a raw byte array to a new format: in place when both formats have the same pixel
	 * size, otherwise into a new array. If the formats are equal, returns the input.
	 * 
	 * @param data The source pixel byte array.
	 * @param fromFormat The original format.
	 * @param toFormat The target format.
	 * @return The same array (if pixel sizes match) or a newly allocated array with converted data.
	 */
	public static Object convertFormat ( Object data, int fromFormat, int toFormat )
	{
		// Equal formats return the input unchanged without casting it, so non-byte[] data passes
		// through only in that case.
		if ( fromFormat != toFormat )
		{
			int newComp = channelCount ( toFormat );
			int oldComp = channelCount ( fromFormat );
			// A trailing partial pixel is dropped: 10 bytes of format 0 give 3 pixels.
			int count = ArrayOps.lengthOf ( data ) / oldComp;
			byte[] src = (byte[]) data;
			byte[] dst;

			if ( oldComp != newComp )
				data = dst = new byte[newComp * count];
			else
				dst = src;

			convertBytes ( src, 0, fromFormat, dst, 0, toFormat, count );
		}

		return data;
	}

	/**
	 * Packs individual red, green, blue and alpha int values (0-255) into an ARGB8888 int.
	 */
	public static final int packArgb ( int r, int g, int b, int a )
	{
		// Inputs are masked to 8 bits, so out-of-range values wrap: 256 becomes 0 and 300 becomes
		// 44.
		return (r << 16 & 0xff0000) | (g << 8 & 0xff00) | (b & 0xff) | (a << 24 & 0xff000000);
	}

	/**
	 * Packs color float values from an array into an ARGB8888 int.
	 * 
	 * @param fmt Red/green/blue/alpha format and order; alpha is 0 unless the format holds it.
     */
	public static final int packFloats ( int fmt, float[] values, int offset )
	{
		int r, g, b, a;

		if ( fmt == 1 )
		{
			// Floats are expected in 0-1; 1.0 gives 255, while 1.5 gives 382, which packArgb wraps
			// to 126.
			a = (int) (255 * values[offset++]); // alpha first
			r = (int) (255 * values[offset++]);
			g = (int) (255 * values[offset++]);
			b = (int) (255 * values[offset++]);
		}
		else
		{
			r = (int) (255 * values[offset++]);
			g = (int) (255 * values[offset++]);
			b = (int) (255 * values[offset++]);
			// Format 0 leaves alpha 0, so callers that need alpha OR it in themselves.
			a = fmt == 2 ? (int) (255 * values[offset]) : 0;
		}

		return packArgb ( r, g, b, a );
	}

	/**
	 * Packs red, green, blue and alpha float values (0-1) into an ARGB8888 int.
     */
	public static final int packFloatArgb ( float r, float g, float b, float a )
	{
		// Truncates rather than rounds: 0.5 gives 127.
		return packArgb ( (int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255) );
	}

	/**
	 * Returns a new byte buffer for one pixel, sized according to the given format.
	 * 
	 * @param fmt Red/green/blue/alpha format and order.
	 */
	public static final byte[] newByteBuffer ( int fmt )
	{
		return new byte[channelCount ( fmt )];
	}

	/**
	 * Expands an indexed/palette color byte array into full color data.
	 * 
	 * @param indices Array of palette indices (one byte per pixel).
	 * @param palette Palette byte array with entries in the given format.
	 * @param format Palette and output format.
	 * @return New byte array with expanded color data.
	 */
	public static byte[] expandPalette ( byte[] indices, byte[] palette, int format )
	{
		int n = channelCount ( format );
		int count = indices.length;
		byte[] result = new byte[channelCount ( format ) * count];
		int j = 0;

		for ( int i = 0; i < count; i++ )
		{
			// The index byte is read unsigned, so byte -1 selects entry 255. In format 2, index
			// 200 starts at palette byte 800.
			int index = (indices[i] & 0xFF) * n;

			if ( format == 1 )
				result[j++] = palette[index++];

			result[j++] = palette[index++];
			result[j++] = palette[index++];
			result[j++] = palette[index++];

			if ( format == 2 )
				result[j++] = palette[index++];
		}

		return result;
	}

	/**
	 * Returns a new byte[] filled with data from an int[] of packed ARGB8888 values.
	 */
	public static byte[] intsToBytes ( int[] ints, int format )
	{
		int count = ints.length;
		// Bytes per pixel come from the format, so a 4-int input in format 2 yields 16 bytes.
		byte[] result = new byte[channelCount ( format ) * count];
		int j = 0;

		for ( int i = 0; i < count; i++ )
		{
			int value = ints[i];

			if ( format == 1 )
				result[j++] = (byte) ((value >> 24) & 0xff); // alpha first

			result[j++] = (byte) ((value >> 16) & 0xff);
			result[j++] = (byte) ((value >> 8) & 0xff);
			result[j++] = (byte) (value & 0xff);

			if ( format == 2 )
				result[j++] = (byte) ((value >> 24) & 0xff);
		}

		return result;
	}

	/**
	 * Returns a new float buffer for one pixel, sized according to the given format.
	 *
	 * @param fmt Red/green/blue/alpha format and order.
	 */
	public static final float[] newFloatBuffer ( int fmt )
	{
		return new float[channelCount ( fmt )];
	}

	/**
	 * Returns a new int[] of packed ARGB8888 values read from the given bytes in the given format.
	 * Format 0 yields opaque colors; formats without alpha other than 0 yield alpha 0.
     */
	public static int[] bytesToInts ( byte[] bytes, int format )
	{
		int n = channelCount ( format );
		int count = bytes.length / n;
		// ~0xFFFFFF is 0xFF000000, so format 0 colors come out opaque; format 0 writes only RGB,
		// so that alpha is never overwritten.
		int color = format == 0 ? ~0xFFFFFF : 0;
		int[] result = new int[count];
		int j = 0;

		for ( int i = 0; i < count; i++ )
		{
			if ( format == 1 )
				color = color & 0x00ffffff | (bytes[j++] << 24 & 0xff000000); // alpha first

			color = color & 0xff000000 | (bytes[j++] << 16 & 0x00ff0000);
			color = color & 0xffff0000 | (bytes[j++] << 8 & 0x0000ff00);
			color = color & 0xffffff00 | (bytes[j++] & 0x000000ff);

			if ( format == 2 )
				color = color & 0x00ffffff | (bytes[j++] << 24 & 0xff000000);

			result[i] = color;
		}

		return result;
	}

	/**
	 * Returns a new byte[] containing the RGBA data from the given ARGB int[] data.
     */
	public static byte[] intsToRgbaBytes ( int[] ints )
	{
		int count = ints.length;
		byte[] result = new byte[4 * count];
		int j = 0;

		for ( int i = 0; i < count; i++ )
		{
			int value = ints[i];

			// Output order is R, G, B, A regardless of any format index.
			result[j++] = (byte) ((value >> 16) & 0xff);
			result[j++] = (byte) ((value >> 8) & 0xff);
			result[j++] = (byte) (value & 0xff);
			result[j++] = (byte) ((value >> 24) & 0xff);
		}

		return result;
	}

	/**
	 * Compares two alpha levels. Returns 2 if they are equal or neither is 255, 1 if only the
	 * first is 255, and 0 if only the second is 255.
     */
	public static int classifyAlpha ( int a1, int a2 )
	{
		// Example: (255, 128) gives 1, (128, 255) gives 0, (128, 64) gives 2.
		if ( a1 == a2 )
			return 2;
		else if ( a1 == 255 )
			return 1;

		return a2 == 255 ? 0 : 2;
	}

	/**
	 * Identical to {@link #classifyAlpha(int, int)}, but first extracts the alpha channel from the
	 * packed ARGB values before calling the lower level method.
     */
	public static int classifyAlphaArgb ( int c1, int c2 )
	{
		// >>> keeps the alpha positive; a signed shift would give a negative value for alpha of
		// 128 or more.
		return classifyAlpha ( c1 >>> 24, c2 >>> 24 );
	}

	/**
	 * Gets the value of an individual channel of the given ARGB color, as an int in the range 0 to 255.
	 * 
	 * @param rgb The color (ARGB8888).
	 * @param index 0=alpha, 1=red, 2=green, 3=blue
	 * @see #withChannel(int, int, int)
	 * @return The value of the given channel (int in the range 0-255).
	 */
	public static int getChannel ( int rgb, int index )
	{
		// The mask drops the sign extension that >> brings to alpha. Index order is A, R, G, B,
		// unlike mapChannelIndex.
		return (rgb >> CHANNEL_SHIFTS[index]) & 0xff;
	}

	/**
	 * Maps a channel index to its position within a pixel of the given format, or -1 if the
	 * format has no such channel.
	 * 
	 * @param format The color format.
	 * @param index 0=red, 1=green, 2=blue, 3=alpha
	 */
	public static int mapChannelIndex ( int format, int index )
	{
		mapped:
		{
			// Format 1 puts alpha at position 0 and shifts RGB up by one. Formats other than 0-2
			// return -1.
			switch ( format )
			{
				case 0:
				{
					if ( index == 0 )
						return 0;
					else if ( index == 1 )
						return 1;
					else if ( index == 2 )
						return 2;
					else if ( index == 3 ) // alpha is not defined
						return -1;

					break mapped;
				}
	
				case 1:
				{
					if ( index == 0 )
						return 1;
					else if ( index == 1 )
						return 2;
					else if ( index == 2 )
						return 3;
					else if ( index == 3 )
						return 0;

					break mapped;
				}
	
				case 2:
				{
					if ( index == 0 )
						return 0;
					else if ( index == 1 )
						return 1;
					else if ( index == 2 )
						return 2;
					else if ( index == 3 )
						return 3;

					break mapped;
				}
			}
	
			return -1;
		}
	
		// Reached only after break mapped, which happens only for an index outside 0-3, so this
		// returns -1.
		if ( index == 0 )
			return 1;
		else if ( index == 1 )
			return 2;
		else if ( index == 2 )
			return 3;
		else if ( index == 3 )
			return 0;
	
		return -1;
	}

	/**
	 * Writes RGBA float values into an array, according to the specified format and offset.
     */
	public static final void writeFloats ( float a, float r, float g, float b, int fmt, float[] buf, int off )
	{
		// Writes 3 or 4 floats starting at off; buf must have room for them.
		if ( fmt == 1 )
			buf[off++] = a; // alpha first

		buf[off++] = r;
		buf[off++] = g;
		buf[off++] = b;

		if ( fmt == 2 )
			buf[off] = a;
	}

	/**
	 * Writes the channels of an ARGB int as bytes into an array, according to the specified format and offset.
	 * 
	 * @param fmt Red/green/blue/alpha format and order of the output byte[].
     */
	public static final void writeBytes ( int rgb, int fmt, byte[] buf, int off )
	{
		if ( fmt == 1 )
			buf[off++] = (byte) ((rgb >> 24) & 0xff); // alpha first

		buf[off++] = (byte) ((rgb >> 16) & 0xff);
		buf[off++] = (byte) ((rgb >> 8) & 0xff);
		buf[off++] = (byte) (rgb & 0xff);

		if ( fmt == 2 )
			buf[off] = (byte) ((rgb >> 24) & 0xff);
	}

	/**
	 * Writes the channels of an ARGB int as floats (0-1) into an array, according to the specified format and offset.
	 *
	 * @param fmt Red/green/blue/alpha format and order of the output float[].
     */
	public static final void readFloats ( int rgb, int fmt, float[] buf, int off )
	{
		if ( fmt == 1 )
			buf[off++] = ((rgb >> 24) & 0xff) / 255f; // alpha first

		buf[off++] = ((rgb >> 16) & 0xff) / 255f;
		buf[off++] = ((rgb >> 8) & 0xff) / 255f;
		buf[off++] = (rgb & 0xff) / 255f;

		if ( fmt == 2 )
			buf[off] = ((rgb >> 24) & 0xff) / 255f;
	}

	/**
	 * Returns the number of bytes per pixel of the given format.
     */
	public static int channelCount ( int format )
	{
		// A format outside 0-5 throws ArrayIndexOutOfBoundsException.
		return CHANNEL_COUNTS[format];
	}

	/**
	 * Premultiplies alpha values into RGB values within an ARGB8888 int color array. Each pixel
	 * is transformed in place.
     */
	public static void premultiplyAlpha ( int[] ints )
	{
		for ( int i = 0; i < ints.length; i++ )
		{
			int color = ints[i];
			int a = (color >> 24) & 0xff;
			int r = (color >> 16) & 0xff;
			int g = (color >> 8) & 0xff;
			int b = color & 0xff;

			// Integer division truncates: alpha 128 with red 255 gives 128, and alpha 0 zeroes
			// RGB.
			ints[i] = packArgb ( (a * r) / 255, (a * g) / 255, (a * b) / 255, a );
		}
	}

	/**
	 * Premultiplies alpha values into RGB values of RGBA8888 byte data, writing the
	 * result to the destination array.
	 * 
	 * @param src Source array.
	 * @param srcOff Byte offset into the source array.
	 * @param dst Destination array.
	 * @param dstOff Byte offset into the destination array.
	 * @param count The number of pixels to transform.
     */
	public static void premultiplyBytes ( byte[] src, int srcOff, byte[] dst, int dstOff, int count )
	{
		// Each pixel is read before it is written, so dst may be src at the same offset for an
		// in-place transform.
		for ( int i = srcOff; i < srcOff + count * 4; )
		{
			int r = src[i++] & 0xff;
			int g = src[i++] & 0xff;
			int b = src[i++] & 0xff;
			int a = src[i++] & 0xff;

			r = (r * a) / 255;
			g = (g * a) / 255;
			b = (b * a) / 255;

			dst[dstOff++] = (byte) r;
			dst[dstOff++] = (byte) g;
			dst[dstOff++] = (byte) b;
			dst[dstOff++] = (byte) a;
		}
	}

	/**
	 * Multiplies two colors together, channel by channel. Multiplying by white leaves a color unchanged.
     */
	public static int multiplyColors ( int rgb1, int rgb2 )
	{
		int result = 0;

		for ( int i = 0; i < 4; i++ )
			result = ColorUtil.withChannel ( result, i, (ColorUtil.getChannel ( rgb1, i ) * ColorUtil.getChannel ( rgb2, i )) / 255 );

		return result;
	}

	/**
	 * Scales a single channel of a color down, according to a scale value between 0 and 255.
	 * 
	 * @param rgb The ARGB8888 color whose channel value will be modified.
     */
	public static int scaleChannel ( int rgb, int ch, int amount )
	{
		// Amount 0-255 keeps the result in range: 200 at amount 128 gives 100.
		return ColorUtil.withChannel ( rgb, ch, (ColorUtil.getChannel ( rgb, ch ) * amount / 255) );
	}

	/**
	 * Scales a single channel of a color by the given factor, clamping the result to 0-255.
	 * 
	 * @param rgb The ARGB8888 color whose channel value will be modified.
	 * @param factor The scale factor; 1 produces no change, 0 sets the channel to zero.
	 * @return The color with the scaled channel.
     */
	public static int scaleChannelF ( int rgb, int ch, float factor )
	{
		return ColorUtil.withChannel ( rgb, ch, MathUtil.clampInt ( (int) (ColorUtil.getChannel ( rgb, ch ) * factor), 0, 255 ) );
	}

	/**
	 * Scales all channels of the given ARGB color by alpha / 255, and returns the result.
     */
	public static int fadeColor ( int color, int alpha )
	{
		// Scales alpha too, not only RGB; alpha 255 leaves the color unchanged.
		return scaleChannels ( color, alpha / 255f );
	}
}
