/*
 * Keeps index data in a pooled ByteBuffer and reads and writes it through a typed view that
 * BufferPool.viewAs builds for the element type. updateLayout lets the superclass set the new
 * layout, then allocates a buffer sized for it and releases the previous one; onDestroy hands the
 * last buffer back to the pool. Each set method writes from the start of the view and increments
 * updateCount. Each get method reads from the start and leaves the count unchanged.
 */
package buffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import app.buffer.BufferPool;
import app.element.IndexArray;
import app.element.RenderContext;

public class BufferBackedArray extends IndexArray
{
  /**
   * Stays Integer.MIN_VALUE until changeLayout asks the GraphicsSystem context for the code that
   * matches type.
   */
  public int glDataType=Integer.MIN_VALUE;
  private Buffer view;
  public ByteBuffer byteBuffer;

  protected BufferBackedArray(BufferBackedArray arr)
  {
    super(arr);
    this.glDataType=arr.glDataType;
    // The view is built over the buffer returned by BufferPool.copy, using the type that the
    // superclass constructor has already set.
    this.view=BufferPool.viewAs(this.byteBuffer=BufferPool.copy(arr.byteBuffer,
      getName()),this.type);
  }

  protected BufferBackedArray(RenderContext arr,int val)
  {
    super(arr,val);
  }

      private void replaceBuffer(ByteBuffer buf0,int offset,
    int size)
  {
    // The current buffer is freed before buf0 is adopted, so the array holds at most one pooled
    // buffer; a null buf0 leaves both the buffer and the view null.
    if(this.byteBuffer!=null)
    {
      BufferPool.free(this.byteBuffer);
    }
    this.byteBuffer=buf0;
    this.view=buf0==null?null:
      BufferPool.viewAs(buf0,this.type);
  }

  /**
   * rewind puts the view at position 0, so size ints from map starting at i land at the front of
   * the buffer; a size larger than the capacity makes put throw BufferOverflowException.
   */
  @Override
  public void setInts(int index1,int[] map,int i,int size)
  {
    ((IntBuffer)this.view.rewind()).put(map,i,size);
    this.updateCount++;
  }

  @Override
  public void setShorts(int index1,short[] map,int i,int size)
  {
    ((ShortBuffer)this.view.rewind()).put(map,i,size);
    this.updateCount++;
  }

  @Override
  protected void updateLayout(int token,int tokenSize,int type0)
  {
    super.updateLayout(token,tokenSize,type0);
    // The byte count is the product of the two arguments: tokenSize 100 with type0 2 asks for 200
    // bytes.
    int need=tokenSize*type0;
    ByteBuffer buf0=BufferPool.allocateSized(token,need,getName());
    replaceBuffer(buf0,0,this.componentCount*getTypeSize());
  }

  @Override
  protected void onDestroy()
  {
    // The buffer is freed only after the superclass teardown, and both references are nulled, so a
    // second call finds nothing to free.
    super.onDestroy();
    if(this.byteBuffer!=null)
    {
      BufferPool.free(this.byteBuffer);
      this.view=null;
      this.byteBuffer=null;
    }
  }

  /**
   * The read also starts at position 0; asking for more than the view holds throws
   * BufferUnderflowException.
   */
  @Override
  public void getBytes(byte[] map,int i,int size)
  {
    ((ByteBuffer)this.view.rewind()).get(map,i,size);
  }

  @Override
  public void getInts(int[] map,int i,int size)
  {
    ((IntBuffer)this.view.rewind()).get(map,i,size);
  }

  @Override
  public void getShorts(short[] map,int i,int size)
  {
    ((ShortBuffer)this.view.rewind()).get(map,i,size);
  }

  @Override
  public Object copy()
  {
    return new BufferBackedArray(this);
  }

  @Override
  protected void changeLayout(int token,int tokenSize,int type0,int extra)
  {
    super.changeLayout(token,tokenSize,type0,extra);
    // The context must be a GraphicsSystem, or the cast throws ClassCastException.
    GraphicsSystem gpuSrv=(GraphicsSystem)getContext();
    // glDataType is recomputed here because the layout change may alter type.
    this.glDataType=gpuSrv.getDataType(this.type);
  }

  @Override
  public void setBytes(int index1,byte[] map,int i,int size)
  {
    ((ByteBuffer)this.view.rewind()).put(map,i,size);
    this.updateCount++;
  }
}
