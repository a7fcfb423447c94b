/*
 * Packs several StridedBufferArray children into one pooled ByteBuffer of fixed-size records, with
 * each child bound at its own byte offset inside every record. setInterleavedDirect, which onBind
 * runs when no buffer exists yet, allocates that buffer and rewrites each child's current data
 * into it. applyTo activates the buffer with the GraphicsSystem and uploads it whole on first use,
 * then passes the children to RenderBase with the record stride. Both constructors register the
 * instance with the manager, and onDestroy unregisters it.
 */
package buffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import ads.util.IndexSwapper;
import app.buffer.BufferPool;
import app.buffer2.IntSlot;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.element.VertexArray;
import app.refs.RefUtil;

/**
 * Packs its arrays into one interleaved buffer, records the changed byte range through markDirtyRange, and
 * uploads only that range on apply.
 */
public class ManagedBufferArray extends SharedArrays implements IntSlot,
  IndexSwapper
{
  private GraphicsSystem manager;
  private ByteBuffer buffer;
  private Buffer floatView;
  private int index;
  /**
   * dirtyStart is the lowest changed byte and dirtyEnd the highest. dirtyStart at capacity and
   * dirtyEnd -1 mean nothing changed.
   */
  private int dirtyStart,dirtyEnd;
  /**
   * Byte length of one interleaved record, taken from countBytes(true).
   */
  private int count2;

  /**
   * The copy takes over the source's dirty range but starts with index -1, so its first applyTo
   * uploads the whole buffer.
   */
  protected ManagedBufferArray(ManagedBufferArray arr)
  {
    super(arr);
    this.manager=arr.manager;
    this.count2=arr.count2;
    this.buffer=BufferPool.copy(arr.buffer,
      getName());
    this.dirtyStart=arr.dirtyStart;
    this.dirtyEnd=arr.dirtyEnd;
    this.index=-1;
    this.manager.registerBuffer(this);
  }

  public ManagedBufferArray(RenderContext gfx,int typeCount)
  {
    super(gfx,typeCount);
    this.manager=(GraphicsSystem)gfx.getContext3();
    this.index=-1;
    this.manager.registerBuffer(this);
  }

        /**
         * n0 adds up the child strides, so the children sit next to each other inside a record:
         * strides of 12 and 8 put them at offsets 0 and 12. offset is passed on as the record
         * length.
         */
        private void fillSlots(ByteBuffer floatView1,int offset)
  {
    int n=0,n0=0;
    while(n<this.arrays.length)
    {
      StridedBufferArray old=(StridedBufferArray)this.arrays[n];
      VertexArray mat=fillSlot(old,floatView1,
        n0,offset);
      if(mat!=old)
      {
        // When fillSlot returned a copy, RefUtil.swapItem puts the copy into the slot in place of
        // the shared original.
        this.arrays[n]=(VertexArray)RefUtil.swapItem(this,mat,old);
      }
      n0+=mat.computeStride(true);
      n++;
    }
    floatView1.rewind();
  }

        private StridedBufferArray fillSlot(StridedBufferArray a,ByteBuffer floatView1,
    int n0,int offset)
  {
    // A child that is referenced elsewhere is copied first, so binding it to this buffer leaves
    // the other holders' data where it was.
    if(a.getRefCount()>1)
    {
      a=(StridedBufferArray)a.copy();
    }
    // The data is read before bind, because bind replaces the child's buffer; writeData then puts
    // that data into the interleaved slot.
    Object mat1=a.getCurrentData();
    a.bind(floatView1,n0,offset,this);
    a.writeData(0,mat1,0,a.getVertexCount(),a.getType());
    return a;
  }

  @Override
  public boolean isDirect()
  {
    return this.buffer!=null;
  }

  @Override
  protected final boolean supportsDirectAccess()
  {
    return this.buffer!=null;
  }

  @Override
  public void onBind()
  {
    super.onBind();
    if(!isDirect())
    {
      setInterleavedDirect();
    }
  }

  @Override
  public void setDataDirect(int index1,float[] map,int i,int size)
  {
    FloatBuffer buf;
    if(this.floatView instanceof FloatBuffer)
    {
      buf=(FloatBuffer)this.floatView;
    }
    else
    {
      buf=(FloatBuffer)BufferPool.viewAs(this.buffer,4);
      this.floatView=buf;
    }
    // index1 is a byte offset, so byte 64 becomes float position 16; size records of count2 bytes
    // each give size*count2/4 floats.
    buf.position(index1/Float.BYTES);
    buf.put(map,i,size*this.count2/Float.BYTES);
    markDirtyRange(index1,size*this.count2);
  }

  @Override
  public void setInterleavedDirect()
  {
    int stride1=countBytes(true);
    // Buffer length is getFirstArrayStride() times the record length stride1.
    this.buffer=BufferPool.allocate(getFirstArrayStride()*stride1,getName());
    this.floatView=this.buffer;
    this.count2=stride1;
    // The range is cleared before fillSlots, so the writes it makes through the bound children
    // mark exactly the bytes they fill.
    this.dirtyStart=this.buffer.capacity();
    this.dirtyEnd=-1;
    this.vertexCount=0;
    fillSlots(this.buffer,stride1);
  }

  @Override
  public void setResult(int index0)
  {
    this.index=index0;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Only a buffer that received an index has been activated, so only such a buffer is
    // deactivated.
    if(this.index!=-1)
    {
      this.manager.setBufferActive(this,false);
    }
    if(this.buffer!=null)
    {
      BufferPool.free(this.buffer);
      this.buffer=null;
      this.floatView=null;
    }
    this.manager.unregisterBuffer(this);
  }

  @Override
  protected void applyTo(Renderer3D gfx)
  {
    RenderBase gpu=(RenderBase)gfx;
    // On first use the whole buffer is uploaded and the dirty range is cleared, so the ranged
    // upload below handles only changes made after that.
    if(this.index==-1)
    {
      if(this.buffer==null)
      {
        onBind();
      }
      int capacity1=this.buffer.capacity();
      this.manager.setBufferActive(this,true);
      gpu.bindBufferTarget(0,this.index);
      gpu.uploadBuffer(0,this.buffer,capacity1,
        this.manager.getDataType(128));
      this.dirtyStart=capacity1;
      this.dirtyEnd=-1;
      this.vertexCount=0;
    }
    else
    {
      gpu.bindBufferTarget(0,this.index);
    }
    // upload only the range that changed since the last upload
    if(this.dirtyEnd!=-1)
    {
      // The length is inclusive. For example, dirtyStart 64 and dirtyEnd 139 upload 76 bytes.
      gpu.uploadBufferRange(0,this.buffer,
        this.dirtyStart,this.dirtyEnd-this.dirtyStart+1,
        this.manager.getDataType(128));
      this.dirtyStart=this.buffer.capacity();
      this.dirtyEnd=-1;
      this.vertexCount=0;
    }
    // count2 is passed as the stride between consecutive records.
    gpu.applyStatesWithMask((StridedBufferArray[])this.arrays,this.ownBuffer,
      this.auxBuffers,this.count2);
  }

  @Override
  protected void cloneArrays()
  {
    super.cloneArrays();
    // The cloned children are rebound after cloning so that they write into this buffer again.
    if(isDirect())
    {
      fillSlots(this.buffer,countBytes(true));
    }
  }

  @Override
  public void clearAll()
  {
    super.clearAll();
  }

  @Override
  public final int nextValue()
  {
    return this.index;
  }

  @Override
  public final int byteSize()
  {
    // Bytes of the records counted since the last upload: 10 records of 24 bytes give 240, and
    // each upload resets vertexCount to 0.
    return this.vertexCount*this.count2;
  }

  // widens the changed byte range to include the given span
  @Override
  public void markDirtyRange(int index2,int index3)
  {
    // Starting from an empty range, a call with 32 and 16 gives 32..47; a later call with 8 and 8
    // lowers the start to 8 and keeps 47 as the end.
    if(index2<this.dirtyStart)
    {
      this.dirtyStart=index2;
    }
    if(index2+index3-1>this.dirtyEnd)
    {
      this.dirtyEnd=index3+index2-1;
    }
  }
  
  @Override
  public Object copy()
  {
    return new ManagedBufferArray(this);
  }
}
