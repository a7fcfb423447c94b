/*
 * Empty abstract base for values that are both orderable and copyable.
 */
package ads.request;

import ads.sort.Copyable;
import ads.sort.Orderable;

public abstract class BaseValue implements Orderable, Copyable
{
  protected BaseValue()
  {
  }

  protected BaseValue(BaseValue value)
  {
  }
}
