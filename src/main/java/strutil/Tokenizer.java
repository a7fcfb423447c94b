/*
 * Splits text at a delimiter in a single constructor pass. Each character in the extra set is
 * dropped from tokens: spaces and tabs by default, none when null. getTokens returns a fresh copy
 * on each call.
 */
package strutil;

import ads.util.ObjectBlockList;

/** Break a string into tokens */
public class Tokenizer {

  private static char[] WHITESPACE = new char[] {' ','\t'};

  private String[] tokens;

  private int count = 0;

  public Tokenizer(String text, char delimiter) {
    this(text, delimiter, WHITESPACE);
  }

  public Tokenizer(String text, char delimiter, final char[] includeExtra) {
    ObjectBlockList list = new ObjectBlockList();
    StringBuffer sb = new StringBuffer();
    int length = text.length();
    int tokenLength = 0;
    for (int i = 0; i < length; i++) {
      char ch = text.charAt(i);
      if (ch != delimiter) {
        boolean acceptExtra = false;
        if (includeExtra != null) {
          for (int j = 0; j < includeExtra.length; j++) {
            if (ch == includeExtra[j]) {
              acceptExtra = true;
              break;
            }
          }
        }
        if (!acceptExtra) {
          sb.append(ch);
          tokenLength++;
        }
      }
      // tokenLength counts kept characters over the whole text, so after the first one every
      // delimiter emits a token, empty ones included: "a,,b" gives "a", "", "b". Leading
      // delimiters emit none.
      if (tokenLength > 0 && (ch == delimiter || i == length-1)) {
        list.add(sb.toString());
        sb = new StringBuffer();
      }
    }
    fillTokens(list);
  }

  private void fillTokens(ObjectBlockList list) {
    tokens = new String[list.size()];
    for (int i = 0; i < tokens.length; i++) {
      tokens[i] = (String)list.get(i);
    }
  }

  public String[] getTokens() {
    String[] copy = new String[tokens.length];
    System.arraycopy(tokens, 0, copy, 0, tokens.length);
    return copy;
  }

}
