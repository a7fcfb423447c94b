/*
 * Shared singleton ArrayFactory whose arrays are typed Object[] but are really String[], so
 * storing a non-String throws ArrayStoreException.
 */
package strutil;

import ads.util.ArrayFactory;

public class StringArrayFactory implements ArrayFactory {

  private static final StringArrayFactory INSTANCE = new StringArrayFactory();

  public final static StringArrayFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object[] newArray(int length) {
    return (Object[])new String[length];
  }

}
