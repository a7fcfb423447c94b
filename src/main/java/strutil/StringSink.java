package strutil;

/** Receives strings one at a time */
public interface StringSink {

  /** Accept a string */
  public void accept(String string);

}
