/*
 * Holds one vertex attribute in a pooled ByteBuffer, either its own or a region of a shared
 * interleaved buffer given through bind. dataOffset is the attribute's byte start inside each
 * record and stride3 is the record length, and the BufferPool read and write helpers get both
 * values converted to element units. Flag 64 is set when bind supplied the buffer, and while it is
 * set the array neither frees nor reallocates that buffer. Each write reports the byte span it
 * touched to the listener given to bind and increments updateCount.
 */
package buffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import ads.util.IndexSwapper;
import app.buffer.BufferPool;
import app.element.RenderContext;
import app.element.VertexArray;
import app.pixel.MathUtil;

public class StridedBufferArray extends VertexArray
{
  public int glDataType=Integer.MIN_VALUE;
  private Buffer view;
  public ByteBuffer byteBuffer;
  /**
   * Both values are byte counts stored as short, so a value above 32767 wraps when replaceBuffer
   * casts it.
   */
  public short dataOffset,stride3;
  private IndexSwapper listener;

  protected StridedBufferArray(StridedBufferArray arr)
  {
    super(arr);
    this.glDataType=arr.glDataType;
    this.view=BufferPool.viewAs(this.byteBuffer=BufferPool.copy(arr.byteBuffer,
      getName()),this.type);
    this.dataOffset=arr.dataOffset;
    this.stride3=arr.stride3;
  }

  protected StridedBufferArray(RenderContext arr,int val)
  {
    super(arr,405,val);
  }

      private void replaceBuffer(ByteBuffer buf0,int offset,
    int size,boolean direction)
  {
    // flag 64 marks a buffer bound from outside, which this array must not free
    if(this.byteBuffer!=null&&!containsAny(64))
    {
      BufferPool.free(this.byteBuffer);
    }
    this.byteBuffer=buf0;
    if(buf0==null)
    {
      this.view=null;
    }
    else
    {
      this.view=BufferPool.viewAs(buf0,this.type);
      this.dataOffset=(short)offset;
      this.stride3=(short)size;
    }
    // Sets flag 64 when bind passes true and clears it when updateLayout passes false.
    assign(64,direction);
  }

  @Override
  public void setFloats(int index1,float[] map,int i,int size)
  {
    // index1 arrives relative to the attribute and becomes an absolute byte position; /4 then
    // turns it into a float index.
    index1+=this.dataOffset;
    BufferPool.writeFloats((FloatBuffer)this.view,map,i,this.componentCount,
      this.stride3/4,index1/4,size);
    IndexSwapper swapListener=this.listener;
    if(swapListener!=null)
    {
      // The span runs from the first written element to the end of the last one: 3 records with
      // stride3 24 and stride 12 give (3-1)*24+12 = 60 bytes.
      swapListener.markDirtyRange(index1,(size-1)*this.stride3+this.stride);
    }
    this.updateCount++;
  }

  @Override
  public void setInts(int index1,int[] map,int i,int size)
  {
    index1+=this.dataOffset;
    BufferPool.writeInts((IntBuffer)this.view,map,i,this.componentCount,
      this.stride3/4,index1/4,size);
    IndexSwapper swapListener=this.listener;
    if(swapListener!=null)
    {
      swapListener.markDirtyRange(index1,(size-1)*this.stride3+this.stride);
    }
    this.updateCount++;
  }

  @Override
  public void setShorts(int index1,short[] map,int i,int size)
  {
    index1+=this.dataOffset;
    // Shorts are 2 bytes each, so byte offsets and the record length are halved.
    BufferPool.writeShorts((ShortBuffer)this.view,map,i,this.componentCount,
      this.stride3/2,index1/2,size);
    IndexSwapper swapListener=this.listener;
    if(swapListener!=null)
    {
      swapListener.markDirtyRange(index1,(size-1)*this.stride3+this.stride);
    }
    this.updateCount++;
  }

  @Override
  protected void updateLayout(int token,int tokenSize,int type0)
  {
    super.updateLayout(token,tokenSize,type0);
    // A buffer bound through bind keeps its layout, and only an owned buffer is reallocated.
    if(!containsAny(64))
    {
      int need=tokenSize*type0;
      ByteBuffer buf0=BufferPool.allocateSized(token,need,getName());
      // An owned buffer is tightly packed: offset 0 and a record length of
      // componentCount*getTypeSize(), so 3 components of 4 bytes give stride3 12.
      replaceBuffer(buf0,0,this.componentCount*getTypeSize(),false);
    }
  }

  public final void bind(ByteBuffer buf0,int offset,int size,IndexSwapper listener1)
  {
    // The position is reset before the typed view is built over the buffer.
    buf0.rewind();
    replaceBuffer(buf0,offset,size,true);
    this.listener=listener1;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if(this.byteBuffer!=null)
    {
      // A bound buffer is freed by its owner, such as ManagedBufferArray, so here only the
      // reference is dropped.
      if(!containsAny(64))
      {
        BufferPool.free(this.byteBuffer);
      }
      this.byteBuffer=null;
      this.view=null;
    }
  }

  @Override
  protected final int getPadding(int u1)
  {
    return MathUtil.paddingTo(u1,4);
  }

  @Override
  public final int getHeaderSize()
  {
    return this.dataOffset;
  }

  @Override
  public void getBytes(byte[] map,int i,int size)
  {
    // Bytes need no unit conversion, so stride3 and dataOffset are passed as they are.
    BufferPool.readBytes((ByteBuffer)this.view,map,i,this.componentCount,
      this.stride3,this.dataOffset,size);
  }

  @Override
  public void getFloats(float[] map,int i,int size)
  {
    BufferPool.readFloats((FloatBuffer)this.view,map,i,this.componentCount,
      this.stride3/4,this.dataOffset/4,size);
  }

  @Override
  public void getInts(int[] map,int i,int size)
  {
    BufferPool.readInts((IntBuffer)this.view,map,i,this.componentCount,
      this.stride3/4,this.dataOffset/4,size);
  }

  @Override
  public void getShorts(short[] map,int i,int size)
  {
    BufferPool.readShorts((ShortBuffer)this.view,map,i,this.componentCount,
      this.stride3/2,this.dataOffset/2,size);
  }

  @Override
  public Object copy()
  {
    return new StridedBufferArray(this);
  }

  @Override
  protected void changeLayout(int token,int tokenSize,int type0,int extra)
  {
    super.changeLayout(token,tokenSize,type0,extra);
    GraphicsSystem gpuSrv=(GraphicsSystem)getContext();
    this.glDataType=gpuSrv.getDataType(this.type);
  }

  @Override
  public void setBytes(int index1,byte[] map,int i,int size)
  {
    index1+=this.dataOffset;
    BufferPool.writeBytes((ByteBuffer)this.view,map,i,this.componentCount,
      this.stride3,index1,size);
    IndexSwapper swapListener=this.listener;
    if(swapListener!=null)
    {
      swapListener.markDirtyRange(index1,(size-1)*this.stride3+this.stride);
    }
    this.updateCount++;
  }
}
