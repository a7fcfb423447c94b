/*
 * Holds one int slot index: setResult stores it and nextValue returns it, and -1 marks that no
 * index has been assigned yet.
 */
package buffers;

import app.buffer2.IntSlot;
import app.element.PrimitiveRenderState;
import app.element.RenderContext;

public class IndexHolder extends PrimitiveRenderState implements IntSlot
{
  public int index=-1;

  IndexHolder(RenderContext ctx)
  {
    super(ctx);
  }

  @Override
  public void setResult(int index)
  {
    this.index=index;
  }

  @Override
  public final int nextValue()
  {
    return this.index;
  }
}
