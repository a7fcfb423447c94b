/*
 * Static helpers that split, join and search strings, arrays and lists, substitute %N
 * placeholders, and print floats to a fixed number of decimals. formatArgs and roundToDecimals
 * take scratch StringBuffers from an eight-slot pool indexed by formatDepth. borrowBuffer hands
 * out the next slot and raises the depth, and each borrow must be matched by one popDepth. format
 * and formatInto pass their single argument through the shared scratchArgs array. roundToDecimals
 * first expands any exponent in the text, then pads or rounds the digits as text.
 */
package strutil;

import java.io.DataInput;
import java.io.IOException;

import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import app.locale.CharSet;
import app.locale.RangeCharSet;
import app.locale.UnionCharSet;
import app.math.MathUtil;
import app.resid.ResourceIds;
import app.resid.StringTable;
import text.StringBufferUtil;

/** Utilities for strings and StringBuffers */
public class TextUtils {

  /**
   * Shared by format and formatInto; each call overwrites slot 0, which keeps the last argument
   * referenced until the next call.
   */
  private static final Object[] scratchArgs = new Object[1];

  /** Common character set: standard ASCII */
  public static final CharSet PRINTABLE_ASCII = new RangeCharSet(' ','~');

  /** Printable ASCII plus the Latin-1 characters U+00A1 to U+00FF */
  public static final CharSet PRINTABLE_LATIN1 = new UnionCharSet(new CharSet[] {
    PRINTABLE_ASCII, new RangeCharSet('\u00a1','\u00ff')});

  /** Like PRINTABLE_LATIN1 but without the characters U+00A2 to U+00BE */
  public static final CharSet PRINTABLE_LATIN1_SUBSET = new UnionCharSet(new CharSet[] {
    PRINTABLE_ASCII, new RangeCharSet('\u00a1','\u00a1'),
      new RangeCharSet('\u00bf','\u00ff')});


  /** Parse an array of integers encoded as a string of decimal-encoded
   * integers separated by a given delimiter character */
  public static int[] parseIntArray(String arrayString, char delimiter) {
    int length = arrayString.length();
    int count = 0;
    {
      // Counts pieces as delimiters plus one. The search starts at index 1, so a delimiter at
      // index 0 is not counted; "3,14,15" gives 3.
      int lastComma = 0;
      count = 1;
      while (lastComma != -1) {
        lastComma = arrayString.indexOf(delimiter, lastComma + 1);
        if (lastComma != -1) count++;
      }
    }
    int[] result = new int[count];

    int lastComma = 0;
    // Each piece ends at the next delimiter after lastComma, or at the end of the string. An empty
    // string, spaces, or adjacent delimiters as in "1,,2" make parseInt throw
    // NumberFormatException.
    for (int i = 0; i < count; i++) {
      int nextComma = arrayString.indexOf(delimiter, lastComma + 1);
      if (nextComma == -1) nextComma = length;
      result[i] = Integer.parseInt(arrayString.substring(lastComma, nextComma));
      lastComma = nextComma + 1;
    }
    return result;
  }

  /** Split text at a delimiter using Tokenizer; if removeWhitespace is set,
      spaces and tabs are stripped from the tokens */
  public static String[] split(String text, char delimiter,
                                          boolean removeWhitespace) {
    if (text.indexOf(delimiter) == -1) return new String[] {text.trim()};
    Tokenizer st;
    // removeWhitespace drops every space and tab, even inside a token, so "a b,c" gives "ab" and
    // "c"; passing null keeps them.
    if (removeWhitespace) st = new Tokenizer(text, delimiter);
    else st = new Tokenizer(text, delimiter, null);
    String[] tokens = st.getTokens();
    return tokens;
  }

  public static ObjectBlockList splitToList(String text, char delimiter,
                                          boolean removeWhitespace) {
    String[] array = split(text, delimiter, removeWhitespace);
    ObjectBlockList list = new ObjectBlockList(array.length);
    list.addAll(array);
    return list;
  }



  public static String[] collectStrings(StringTable strings, int firstId, int length) {
    // The low bit of options is always set, so a length of 4 is passed as 5. length does not bound
    // the loop, which looks up offsets 0, 1, 2 and so on until a lookup returns null; null is
    // returned if offset 0 finds nothing.
    int options = length | 1;
    ObjectBlockList collect = null;
    String s;
    int offset = 0;
    do {
      s = strings.lookupPair(ResourceIds.makeIdAt(firstId,offset), options);
      if (s != null) {
        if (collect == null) collect = new ObjectBlockList(16,32);
        collect.add(s);
        offset++;
      }
    } while (s != null);
    if (collect == null) return null;
    String[] out = new String[offset];
    collect.copyTo(out);
    return out;
  }

  /** Returns true if the string appears to contain a %0 or %1 or other
      printf-like formatting specifier */
  public static boolean hasFormatSpecifier(String s) {
    // Only the first '%' is tested, so "50% off %1" is false because a space follows it.
    int specierPos = s.indexOf('%');
    return (specierPos != -1 && specierPos < s.length() - 1
            && Character.isDigit(s.charAt(specierPos+1)));
  }

  /** Return the index of a character within a StringBuffer, or -1 if not found */
  public static int indexOfChar(StringBuffer sb, char c, int startSearch) {
    int length = sb.length();
    for (int i = startSearch; i < length; i++) {
      if (sb.charAt(i) == c) return i;
    }
    return -1;
  }


  /** Insert the contents of sb2 into sb at the given offset */
  public static StringBuffer insertBuffer(StringBuffer sb, int offset, StringBuffer sb2) {
    int length = sb2.length();
    for (int i = 0; i < length; i++) {
      sb.insert(offset + i, sb2.charAt(i));
    }
    return sb;
  }

  /** Compare two strings; mode 1: startsWith, 2: endsWith, 3: contains,
      otherwise equals */
  public static boolean matchesMode(String text, String pattern, int mode) {
    if (text == null || pattern == null) return text == pattern;
    switch (mode) {
      case 0:
        return text.equals(pattern);
      case 1:
        return text.startsWith(pattern);
      case 2:
        return text.endsWith(pattern);
      case 3:
        return text.indexOf(pattern) != -1;
      default:
        return text.equals(pattern);
    }
  }

  /** Read single-byte characters up to and excluding the terminator;
      a trailing '\r' is dropped. */
  public static String readUntil(DataInput in, char terminator)
    throws IOException {
    String line = "";
    int count = 0;
    while (true) {
      // Each byte becomes the char of the same value, 0 to 255. Reaching end of input before the
      // terminator makes readUnsignedByte throw EOFException, and what was read is lost.
      char ch = (char)in.readUnsignedByte();
      if (ch == terminator) break;
      line += ch;
      count++;
    }
    // Through readLine, "abc\r\n" gives "abc"; count always equals line.length() here.
    if (count > 0 && line.charAt(count-1) == '\r') line = line.substring(0, count-1);
    return line;
  }

  /** Read single-byte characters up to and excluding the first newline */
  public static String readLine(DataInput in) throws IOException {
    return readUntil(in, '\n');
  }

  /**
   * Next free slot in buffers. Nothing checks its range: a ninth outstanding borrow, or popping
   * more than was borrowed, makes the next borrowBuffer throw ArrayIndexOutOfBoundsException.
   */
  private static int formatDepth = 0;

  public static void popDepth() {
    formatDepth--;
  }

  public static void popDepthBy(int count) {
    formatDepth -= count;
  }

  /** Remove a string from an array */
  public static String[] removeAt(String[] array, int offset) {
    int length = array.length;
    // Copies the parts before and after offset, so ["a","b","c"] with offset 1 gives ["a","c"]. An
    // empty array throws NegativeArraySizeException.
    String[] newArray = new String[length - 1];
    if (offset > 0) System.arraycopy(array, 0, newArray, 0, offset);
    if (offset < newArray.length) System.arraycopy(array, offset + 1, newArray, offset,
                                                   length - offset - 1);
    return newArray;
  }

  public static String[] removeElement(String[] array, String item) {
    // item must be present, because index -1 makes removeAt's arraycopy throw
    // IndexOutOfBoundsException. Only the first equal entry is removed.
    int index = indexOfInArray(array, item);
    return removeAt(array, index);
  }


  public static String replaceFirst(String string, String pattern, String replacement) {
    // The pattern is matched as literal text, not as a regular expression. An empty pattern
    // matches at 0, so the replacement is prepended.
    int pos = string.indexOf(pattern);
    if (pos == -1) return string;
    return string.substring(0, pos) + replacement
      + string.substring(pos + pattern.length());
  }


  public static String[] concatArrays(String[] array1, String[] array2) {
    // When one input is null or empty, the other input itself is returned, not copied; two nulls
    // give null.
    if (array1 == null || array1.length == 0) return array2;
    if (array2 == null || array2.length == 0) return array1;
    String[] newArray = new String[array1.length + array2.length];
    System.arraycopy(array1, 0, newArray, 0, array1.length);
    System.arraycopy(array2, 0, newArray, array1.length, array2.length);
    return newArray;
  }

  public static String joinWithDoubleSpace(String s1, String s2) {
    return s1 + "  " + s2;
  }

  /** Format a string with a single argument for %0 */
  public static String format(String s, Object o) {
    // Only %0 may appear in the text, because a higher number indexes past the one-element
    // scratchArgs and throws.
    scratchArgs[0] = o;
    return formatArgs(s, scratchArgs);
  }

  public static String formatArgs(String format, Object[] args) {
    // The depth stays raised while formatInPlace runs. An argument whose toString calls a pooled
    // method therefore gets the next slot, not this one.
    StringBuffer formatted = borrowBuffer();
    formatted.setLength(0);
    formatted.append(format);
    formatInPlace(formatted, args);
    popDepth();
    return formatted.toString();
  }

  public static void formatInto(StringBuffer target, Object o) {
    scratchArgs[0] = o;
    formatInPlace(target, scratchArgs);
  }

  /** Replace each %N in target with args[N]; null arguments leave the specifier */
  public static void formatInPlace(StringBuffer target, Object[] args) {
    // Digits after '%' form a decimal argument number, so "%12" reads args[12], which must exist.
    // A '%' without digits is deleted and the scan resumes one place later: "%%" becomes "%" and
    // "100%" becomes "100".
    int targetLength = target.length();
    int startSearch = 0;
    while (startSearch < targetLength) {
      int position = indexOfChar(target, '%', startSearch);
      if (position == -1) break;
      int endDigit = position + 1;
      int argNumber = 0;
      while (endDigit < targetLength && Character.isDigit(target.charAt(endDigit))) {
        argNumber = 10 * argNumber + target.charAt(endDigit) - '0';
        endDigit++;
      }
      if (endDigit == position + 1) {
        // remove a '%' that is not followed by an argument number
        target.deleteCharAt(position);
      } else {
        // For a null argument endDigit stays past the digits, so the specifier is skipped and
        // kept.
        Object argO = args[argNumber];
        if (argO != null) {
          target.delete(position, endDigit);
          // For "%0!" with 42: deleting "%0" leaves "!", inserting gives "42!", and endDigit
          // becomes 0 + 3 - 1 = 2. As a result, a '%' inside inserted text is never expanded.
          int lengthBeforeInsert = target.length();

          // Anything other than an Integer, Float or StringBuffer is inserted through
          // String.valueOf.
          if (argO instanceof Integer) {
            target.insert(position, ((Integer)argO).intValue());
          } else if (argO instanceof Float) {
            target.insert(position, ((Float)argO).floatValue());
         } else if (argO instanceof StringBuffer) {
           insertBuffer(target, position, (StringBuffer)argO);
         } else {
            target.insert(position, argO);
          }
          // continue searching right after the inserted text
          endDigit = position + target.length() - lengthBeforeInsert;
        }
      }
      targetLength = target.length();
      startSearch = endDigit;
    }
  }

  public static String[] toArray(ObjectBlockList list) {
    int length = list.size();
    if (length == 0) return null;
    String[] array = new String[length];
    list.copyTo(array);
    return array;
  }

  public static StringBuffer appendBuffer(StringBuffer sb1, StringBuffer sb2) {
    int length=sb2.length();
    for(int i = 0; i < length; i++) sb1.append(sb2.charAt(i));
    return sb1;
  }

  public static String addMissingChars(String string, String chars) {
    StringBuffer sb = null;
    if (chars == null) return string;
    for (int i = 0, length = chars.length(); i < length; i++) {
      char c = chars.charAt(i);
      // Adds each char missing from string, once even if it repeats in chars, so "ab" with "bcc"
      // gives "abc". With nothing added, the same string object comes back, possibly null.
      if ((string == null || string.indexOf(c) == -1) && chars.indexOf(c) == i) {
        if (sb == null) sb = (string == null ? new StringBuffer() : new StringBuffer(string));
        sb.append(c);
      }
    }
    return sb == null ? string : sb.toString();
  }

  public static boolean containsInList(ObjectBlockList list, String s) {
    return (indexOfInList(list, s) != -1);
  }

  public static boolean containsInArray(String[] array, String s) {
    return (indexOfInArray(array, s) != -1);
  }

  public static String[] numberedStrings(String startString, int offset, int length) {
    String[] out = new String[length];
    for (int i = 0; i < length; i++) {
      int index = offset + i;
      if (startString == null) out[i] = Integer.toString(index);
      else out[i] = startString + Integer.toString(index);
    }
    return out;
  }

  public static String[] formatFloats(String startString, float[] array,
                                                int decimals) {
    String[] orig = new String[array.length];
    for (int i = 0; i < orig.length; i++) {
      int index = 0 + i;
      String s = (decimals == -1 ? Float.toString(array[index])
        : formatFloat(array[index], decimals));
      if (startString == null) orig[i] = s;
      else orig[i] = startString + s;
    }
    return orig;
  }

  public static String[] linspaceStrings(String startString, float start,
                                                   float end, int length) {
    String[] out = new String[length];
    for (int i = 0; i < length; i++) {
      // The fraction i / (length - 1) runs 0, 0.5, 1 for length 3; length 1 gives 0f / 0, which is
      // NaN.
      float v = MathUtil.lerp(start, end, ((float)i)/(length - 1));
      if (startString == null) out[i] = Float.toString(v);
      else out[i] = startString + Float.toString(v);
    }
    return out;
  }

  public static String joinList(ObjectBlockList list, char s) {
    // An empty list makes join throw at strings[-1].
    String[] array = new String[list.size()];
    list.copyTo(array);
    return joinWithChar(array, s);
  }

  public static String joinIntRange(int[] array, int offset, int length,
                                    String delimiter) {
    if (length == 0) return null;
    String[] strings = new String[length];
    int limit = offset + length;
    for (int i = offset; i < limit; i++) {
      strings[i - offset] = Integer.toString(array[i]);
    }
    return join(strings, delimiter);
  }

  public static String joinInts(int[] array, String delimiter) {
    return joinIntRange(array, 0, array.length, delimiter);
  }

  public static String joinWithChar(String[] strings, char separator) {
    return join(strings, "" + separator);
  }

  public static String join(String[] strings, String delimiter) {
    StringBuffer sb = new StringBuffer();
    int length = strings.length;
    // Null elements are appended as "null"; an empty array throws at strings[length-1].
    for (int i = 0; i < length-1; i++) {
      sb.append(strings[i]);
      sb.append(delimiter);
    }
    // add last bit without a trailing delimiter
    sb.append(strings[length-1]);
    return sb.toString();
  }

  public static int indexOfInListRange(ObjectBlockList list, int offset, int length,
                                       String s) {
    int limit = offset + length;
    for (int i = offset; i < limit; i++) {
      String t = (String)list.get(i);
      if (t == null) continue;
      // Null entries are skipped, and compareTo == 0 means equal text. s must be non-null once a
      // non-null entry is reached, and a non-String entry fails the cast.
      if (s == t || s.compareTo(t) == 0) return i;
    }
    return -1;
  }

  public static int indexOfInList(ObjectBlockList list, String s) {
    return indexOfInListRange(list, 0, list.size(), s);
  }

  public static int indexOfAnyInList(ObjectBlockList list, String[] array) {
    int length = list.size();
    for (int i = 0; i < length; i++) {
      String t = (String)list.get(i);
      if (t == null) continue;
      if (indexOfInArray(array, t) != -1) return i;
    }
    return -1;
  }

  public static int indexOfInArrayRange(String[] array, int offset, int length,
                                       String s) {
    int limit = offset + length;
    for (int i = offset; i < limit; i++) {
      String t = array[i];
      if (t == null) continue;
      if (s == t || s.compareTo(t) == 0) return i;
    }
    return -1;
  }

  public static int indexOfInArray(String[] array, String s) {
    return indexOfInArrayRange(array, 0, array.length, s);
  }

  public static void insertChars(StringBuffer out, int outIndex, int length,
                                 char[] in, int inIndex) {
    StringBufferUtil.copyChars(out, outIndex, length, in, inIndex);
  }

  public static char[] toCharArray(String string) {
    int length = string.length();
    char[] c = new char[length];
    string.getChars(0, length, c, 0);
    return c;
  }

  public static String floatToStringUnless(float f, float skip,
                                           String skippedDisplay) {
    // The comparison is an exact ==, so a NaN skip never matches and -0.0F matches 0.0F.
    return (f == skip ? skippedDisplay : Float.toString(f));
  }

  /** Format a floating point value as a string, with a certain precision */
  public static String formatFloat(float f, int decimals) {
    // Rounds the decimal text, not the binary value, so 0.125F to 2 decimals gives "0.13".
    return roundToDecimals(Float.toString(f), decimals);
  }

  /** Rewrite exponent notation such as "1.0E-4" as plain decimal digits */
  private static String expandExponent(String in) {
    // Moves the mantissa's point exp places. "1.0E-4" has digits "10" and point -3, giving
    // "0.00010"; "1.2345E3" gives "1234.5"; "1.5E10" gives 15 followed by nine zeros, with no
    // point.
    int e = in.indexOf('E');
    if (e == -1) return in;
    int exp = Integer.parseInt(in.substring(e + 1));
    String mant = in.substring(0, e);
    boolean neg = mant.charAt(0) == '-';
    if (neg) mant = mant.substring(1);
    int dot = mant.indexOf('.');
    String digits = (dot == -1 ? mant : mant.substring(0, dot) + mant.substring(dot + 1));
    int point = (dot == -1 ? mant.length() : dot) + exp;
    StringBuffer sb = new StringBuffer();
    if (neg) sb.append('-');
    if (point <= 0) {
      sb.append("0.");
      for (int i = 0; i < -point; i++) sb.append('0');
      sb.append(digits);
    } else if (point >= digits.length()) {
      sb.append(digits);
      for (int i = digits.length(); i < point; i++) sb.append('0');
    } else {
      sb.append(digits.substring(0, point)).append('.').append(digits.substring(point));
    }
    return sb.toString();
  }

  public static String roundToDecimals(String in, int decimals) {
    in = expandExponent(in);
    // find the decimal point, if it exists
    int decimalPoint = in.lastIndexOf('.');
    int currentDecimals = 0;
    if (decimalPoint == -1) {
      currentDecimals = 0;
    } else {
      currentDecimals = in.length() - decimalPoint - 1;
    }
    String out = in;
    if (currentDecimals != decimals) {
      if (currentDecimals < decimals) {
        // add decimals
        int neededZeros = decimals - currentDecimals;
        // Padding turns "2.5" with 3 decimals into "2.500"; text without a point gets one before
        // the zeros.
        StringBuffer sb = borrowBuffer();
        sb.append(in);
        if (currentDecimals == 0) sb.append('.');
        for (int i = 0; i < neededZeros; i++) {
          sb.append('0');
        }
        out = sb.toString();
      } else {
        // For "3.14159" to 2 decimals, the point is at 1, so index 4 holds '1'. That is below '5',
        // so the text truncates to "3.14".
        int firstDroppedDecimal = decimalPoint + decimals + 1;
        char nextDigit = in.charAt(firstDroppedDecimal);
        if (nextDigit < '5') {
          // no buffer was borrowed, so return without popDepth()
          return in.substring(0, firstDroppedDecimal);
        } else {
          // round up
          StringBuffer sb = borrowBuffer();
          sb.append(in.substring(0, firstDroppedDecimal));
          // The carry walks left over fractional digits only, each '9' turning to '0'; "3.146"
          // gives "3.15".
          int pos = firstDroppedDecimal - 1;
          boolean changed = true;
          while (changed && pos > decimalPoint) {
            char ch = sb.charAt(pos);
            if (ch == '9') {
              sb.setCharAt(pos,'0');
            } else {
              sb.setCharAt(pos, (char)(ch + 1));
              changed = false;
            }
            pos--;
          }
          // When the carry leaves every fractional digit, the whole part is truncated toward zero
          // and moved one away from zero. So "2.996" gives "3.00", "-2.996" gives "-3.00", and
          // "2.7" with 0 decimals gives "3".
          if (pos == decimalPoint && changed == true) {
            int wholePart = (int)Float.parseFloat(in);
            sb.setLength(0);
            sb.append(in.charAt(0) == '-' ? wholePart - 1 : wholePart + 1);
            if (decimals > 0) {
              sb.append('.');
              for (int i = 0; i < decimals; i++) sb.append('0');
            }
          }
          out = sb.toString();
        }
      }
      // Releases the one buffer that the padding or round-up branch borrowed.
      popDepth();
    }
    return out;
  }

  /** Parse a float; returns backupValue if str is null and nullValue
   * if str equals nullString */
  public static float parseFloatOr(String str, float backupValue,
                                   float nullValue, String nullString) {
    // A null str wins over nullString. Other text goes to Float.parseFloat, which may throw
    // NumberFormatException.
    float value = backupValue;
    if (str == null) return backupValue;
    if (str.equals(nullString)) value = nullValue;
    else value = Float.parseFloat(str);
    return value;
  }

  /** Like Float.toString(), but rounded to the given number of decimals
      unless digits is -1 */
  public static String formatFloatDigits(float f, int digits) {
    String s = Float.toString(f);
    return (digits == -1 ? s : roundToDecimals(s, digits));
  }


  public static int countChar(String s, char ch) {
    int count = 0;
    int initial = s.indexOf(ch);
    while (initial != -1) {
      count++;
      // The search resumes one past each match, so "a,b,,c" has 3 commas.
      initial = s.indexOf(ch, ++initial);
    }
    return count;
  }


  private static final StringBuffer[] buffers = new StringBuffer[8];

  /** Returns a cleared buffer from a small pool; release it with popDepth() */
  public static StringBuffer borrowBuffer() {
    // The slot is created on first use, and setLength(0) clears text left by that slot's previous
    // borrower.
    if (buffers[formatDepth] == null)
      buffers[formatDepth] = new StringBuffer();
    StringBuffer sb = buffers[formatDepth++];
    sb.setLength(0);
    return sb;
  }

  private static char[] scratchChars = new char[32];

  /**
   * 26 entries, from 'a' at index 0 to 'z' at index 25; they add up to about 99.999.
   */
  private static final float[] ENGLISH_LETTER_FREQUENCIES =
    new float[] {
      8.167F, // a
      1.492F, // b
      2.782F, // c
      4.253F,
      12.702F,
      2.228F,
      2.015F,
      6.094F,
      6.966F,
      0.153F,
      0.772F,
      4.025F,
      2.406F,
      6.749F,
      7.507F,
      1.929F,
      0.095F,
      5.987F,
      6.327F,
      9.056F,
      2.758F,
      0.978F,
      2.360F,
      0.150F,
      1.974F,
      0.074F // z
  };

  /**
   * Static fields initialize in textual order, so this must stay below the table it reads.
   */
  private static final float ENGLISH_FREQUENCY_SUM
    = ArrayOps.sumFloats(ENGLISH_LETTER_FREQUENCIES, 0, ENGLISH_LETTER_FREQUENCIES.length);

}
