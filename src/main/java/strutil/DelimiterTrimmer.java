/*
 * Splits a string around the first occurrence of the delimiter and trims the chosen side. With no
 * delimiter, afterDelimiter returns the whole string trimmed and beforeDelimiter throws
 * StringIndexOutOfBoundsException.
 */
package strutil;

public class DelimiterTrimmer {
  private char delimiter;
  private char secondChar;
  private char thirdChar;

  public DelimiterTrimmer(char delimiter) {
    this(delimiter, '\0', '\0');
  }

  public DelimiterTrimmer(char delimiter, char secondChar, char thirdChar) {
    this.delimiter = delimiter;
    this.secondChar = secondChar;
    this.thirdChar = thirdChar;
  }

  public String afterDelimiter(String s) {
    return s.substring(s.indexOf(delimiter) + 1).trim();
  }

  public String beforeDelimiter(String s) {
    return s.substring(0, s.indexOf(delimiter)).trim();
  }


}
