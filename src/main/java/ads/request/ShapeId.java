/*
 * Immutable int wrapper whose equality compares the raw value, while ordering delegates to
 * GameManager's factory comparator; copies use the copy constructor.
 */
package ads.request;

public class ShapeId extends BaseValue
{
  private final int value;

  public ShapeId(int value)
  {
    super();
    this.value = value;
  }

  public ShapeId(ShapeId value)
  {
    super(value);
    this.value = value.value;
  }

  public int compareTo(ShapeId value)
  {
    return(GameManager.getFactory().compare(this.value, value.value));
  }

  public final int getValue()
  {
    return(value);
  }

  public boolean sameValue(ShapeId value)
  {
    return(this.value == value.value);
  }

  @Override public boolean equals(Object value)
  {
    return((value instanceof ShapeId) && this.sameValue((ShapeId)value));
  }

  /**
   * A non-ShapeId argument yields -1, placing this value before it.
   */
  @Override public int compareTo(Object value)
  {
    return((value instanceof ShapeId) ? this.compareTo((ShapeId)value) : -1);
  }

  @Override public Object copy()
  {
    return(new ShapeId(this));
  }
}
