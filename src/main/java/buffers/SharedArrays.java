/*
 * Groups StridedBufferArray children for a vertex buffer and passes them to RenderBase when the
 * buffer is applied. collect packs non-null arrays into static shared arrays, one for each length
 * from 1 to 5. A result is therefore overwritten by the next collect call that yields the same
 * length, and callers must not hold on to it.
 */
package buffers;

import ads.util.ArrayOps;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.element.VertexArray;
import app.element.VertexBuffer2;

public class SharedArrays extends VertexBuffer2
{
  /**
   * Staging area for collect, with room for five entries.
   */
  private static StridedBufferArray[] scratch=new StridedBufferArray[5];
  private static StridedBufferArray[][] pools=new StridedBufferArray[][] {
    new StridedBufferArray[1],new StridedBufferArray[2],
    new StridedBufferArray[3],new StridedBufferArray[4],
    new StridedBufferArray[5]
  };

  protected SharedArrays(SharedArrays arr)
  { 
    super(arr);
  }

  protected SharedArrays(RenderContext M,int tokenCount)
  {
    super(M,tokenCount);
  }

  // gathers the non-null arrays into a shared array of exactly matching length
  protected static StridedBufferArray[] collect(VertexArray other,
    VertexArray other1,VertexArray other2,VertexArray[] arr)
  {
    int idx=0;
    if(other!=null)
    {
      scratch[idx++]=(StridedBufferArray)other;
    }
    if(other1!=null)
    {
      scratch[idx++]=(StridedBufferArray)other1;
    }
    if(other2!=null)
    {
      scratch[idx++]=(StridedBufferArray)other2;
    }
    if(arr!=null)
    {
      idx+=ArrayOps.copyNonNull(scratch,idx,arr,0,arr.length);
    }
    // idx picks the pool of that length, so three non-null inputs return the length-3 array; idx
    // 0, when every input is null or empty, reads pools[-1] and throws
    // ArrayIndexOutOfBoundsException.
    StridedBufferArray[] array1=pools[idx-1];
    System.arraycopy(scratch,0,array1,0,idx);
    return array1;
  }

  @Override
  protected VertexArray[] createArrays(int count0)
  {
    return new StridedBufferArray[count0];
  }

  /**
   * auxBuffers is passed only while count is nonzero, and null is passed otherwise.
   */
  protected void applyTo(Renderer3D gfx)
  {
    ((RenderBase)gfx).applyStates((StridedBufferArray[])this.arrays,
      this.ownBuffer,this.count==0?null:this.auxBuffers);
  }
  
  @Override
  public Object copy()
  {
    return new SharedArrays(this);
  }
}
