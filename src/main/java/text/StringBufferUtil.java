package text;

public class StringBufferUtil {

	/**
	 * Copy block of characters from string buffer to target char array.
	 */
	public static void copyChars(StringBuffer src,
		 int srcStart, int srcEnd, char[] dst, int dstBegin)
	{
		// Copies from srcStart up to, but not including, srcEnd; indexes out of range throw an
		// IndexOutOfBoundsException.
		src.getChars(srcStart, srcEnd, dst, dstBegin);
			
	}
}
