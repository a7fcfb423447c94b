package app.render3;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.item.GridFrame;
import ads.item.ProgressBar;
import ads.item.RasterImage;
import ads.sort.FilteredSink;
import app.element.ChildProvider;
import app.element.ElementNode;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Ray3D;
import app.layout.ChannelNode;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.transform.Transform;

import game.render.RenderUtil;

/**
 * A sprite element whose geometry is held in a quad buffer.
 */
public class CompositeSprite extends ProgressBar
implements ChildProvider {
   /**
    * Scratch box shared by every instance. Its contents only matter during a single drawQuadUv call.
    */
   private static final BoundingBox2 tmpDst=new BoundingBox2();
   
   private static final BoundingBox2 tmpSrc=new BoundingBox2();

   private QuadBuffer body2;
  
   /**
    * Zero means the next drawRect is the first step, which starts from cell 0 and leaves the
    * buffer shape alone.
    */
   private int stepCount;

   /**
    * Index passed to the last drawRect, compared with the next one to detect a new frame.
    */
   private short cursor;

   /**
    * @param ctx the rendering context that creates the body buffer.
    */
   public CompositeSprite(RenderContext ctx, int flags) {
      super(ctx,flags);

      //construct a fresh quadbuffer for this element
      QuadBuffer buf2=ctx.createBuffer(0,
            RenderFlags.buildFlagsOffset(flags, false));

      setBody(buf2);

      //set the matrix attribute of the buffer
      buf2.setStoreItem(ctx.createMatrixAttribute(flags));

      //clear the bounds
      bounds.reset();

      setAt(3,14);

      //lock the element when flag 0x40 is set
      setLocked((flags&0x40)!=0);
   }
   /**
    * Constructs a copy of the given element.
    * @param o an element to copy.
    */
   public CompositeSprite(CompositeSprite o) {
      super(o);
      // The body is copied rather than shared, because setBody and onDestroy destroy the buffer
      // this element holds.
      QuadBuffer buf2=(QuadBuffer)o.body2.copy();
      setBody(buf2);
   }
   /**
    * Resets some drawing state.
    */
   private void resetState() {
      // A zero cursor makes the next drawRect with index 0 count as unchanged, unless it is the
      // first step.
      cursor=0; //reset the cursor
      bounds.reset(); //clear the bounds
      markNeedsUpdate(); //move to the update state
      setAt(3,2);
   }

   @Override
   public void onChildrenChanged(SceneNode[] children) {
      // An array cast checks the array's runtime type, so a SceneNode[] holding ChannelNodes still
      // throws ClassCastException.
      RenderFlags.prepareBatch((ChannelNode[])children);
   }

   @Override
   public final void addTriangle(
         float x0, float y0,
         float u0, float v0,
         float x1, float y1,
         float u1, float v1,
         float x2, float y2,
         float u2, float v2) {

      //map into the local element buffer
      body2.putTriangleAndQuad(x0,y0,u0,v0,
            x1,y1,u1,v1,
            x2,y2,u2,v2);

      //extend element bounds by the vertex coordinates
      bounds.includeXY(x0,y0);
      // Only positions grow the bounds. Texture coordinates never do.
      bounds.includeXY(x1,y1);
      bounds.includeXY(x2,y2);
   }

   @Override
   protected void setImage(RasterImage img) {
      super.setImage(img);

      //reassign the backing texture
      body2.setTexture(img);

      setAt(3,2);
   }

   @Override
   public final void drawQuadUv(
         float minX, float minY,
         float maxX, float maxY,
         float centX, float centY,
         float minU, float minV,
         float maxU, float maxV,
         int rot) {

      //construct a surface within the body from the given
      //parameters, with flag 8 cleared
      body2.addRotatedQuad(
            minX,minY,maxX,maxY,
            centX,centY,
            minU,minV,
            maxU,maxV,
            rot&~8);

      // Only layoutRect sees bit 8 of rot, because addRotatedQuad always gets it cleared. From
      // drawTriangle with rot 3, layoutRect gets 11 and addRotatedQuad gets 3.
      BoundingBox2 bounds2=tmpDst;
      BoundingBox2 tmpBounds=tmpSrc;

      //construct a sample bounds
      tmpBounds.setBounds(minX,minY,maxX,maxY);

      //obtain the transformed bounds
      LayoutUtils.layoutRect(tmpBounds,bounds2, //SINK
            centX,centY,rot); 

      //combine the bounds in element space
      bounds.unionWith(bounds2);
   }

   @Override
   public final void drawTriangle(BoundingBox2 bounds,
                        BoundingBox2 textureBox,
                        BoundingBox2 clipRect,int rot) {

      if(clipRect!=null) {
         // The clip region is set before the quad is written.
         body2.addQuadUv(1,false,
               clipRect.minX,clipRect.minY,
               clipRect.maxX,clipRect.maxY,rot);
      }
      //push the new data into the batch
      drawQuadUv(bounds.minX,bounds.minY,bounds.maxX,bounds.maxY, //OBJ
            0,0, //center offset
            textureBox.minX,textureBox.minY, //TEX
            textureBox.maxX,textureBox.maxY,
            rot|8);
   }

   @Override
   public void onFinish() {
      super.onFinish();
      //clear the underlying buffer
      body2.clearBuffers();
      resetState();
   }

   @Override
   public void attachWithMode(RasterImage data,int dataWidth,int dataOffset) {
      //pass on to the super implementation
      super.attachWithMode(data,dataWidth,dataOffset);
      //update layer 0 of the body
      if(data!=null) {
         // The layer offset is left as is when data is null.
         body2.getStoreItem().getChildAt(0).setWraps(dataWidth,dataOffset);
      }
   }

   @Override
   public void setLevel(int newFaceSize) {
      super.setLevel(newFaceSize);
      // Rounds half the face size up, e.g. 5 gives 3 and 4 gives 2.
      body2.setMode((newFaceSize+1)/2);
      resetState();
   }

   /**
    * Replaces the body with a composite of the bodies of the given children.
    * @param children the elements whose buffers are combined
    * @param pos an optional array of child positions 
    */
   public void compose(CompositeSprite[] children,
         Transform[] pos) {
      int i, n=children.length;
      //construct a list of buffer elements
      QuadBuffer[] childList=new QuadBuffer[n];
      BoundingBox2 mainBounds=BoundingBox2.obtain();
      BoundingBox2 tmpBb=BoundingBox2.obtain();
      //clear the initial bounds
      mainBounds.reset();
      //for each child object
      for(i=0;i<n;i++) {
         //map the bounds into this item's coordinate system
         tmpBb.copyFrom(children[i].bounds);
         if(pos!=null) {
            // When pos is given, it needs at least as many entries as children.
            mainBounds.includeTransformed(tmpBb,pos[i]);
         }
         else {
            mainBounds.unionWith(tmpBb);
         }
         //save the current child.
         childList[i]=children[i].body2;
      }
      // Copies the result out before recycle hands mainBounds back to the pool.
      bounds.copyFrom(mainBounds);
      // Returns both boxes obtained above. The count must match the obtain calls.
      BoundingBox2.setPoolSize(2);
      //replace the existing quad buffer with a composite
      QuadBuffer newBuf=new QuadBuffer(childList,pos);
      setBody(newBuf);
      setFrameIndex(0);
      markNeedsUpdate();
   }
   /**
    * Sets flag 256 of group 2 when the element is not locked.
    * @param ctl true to lock the element.
    */
   protected void setLocked(boolean ctl) {
      // The flag is inverted, so locking clears flag 256 of group 2 and unlocking sets it.
      assignAt(2,256,!ctl);
   }
   @Override
   public void setSceneRecursive(SceneEntity s) {
      super.setSceneRecursive(s);
      // The body is active only while the element is in a scene and flag 1024 is set.
      body2.setActive(s!=null&&this.containsAny(1024));
   }
   /**
    * Swaps out the current body buffer with the given buffer.
    * @param buf a new buffer to wrap the underlying contents.
    */
   protected void setBody(QuadBuffer buf) {
      // The previous body is destroyed, so callers must not keep using it.
      if(body2!=null) {
         body2.destroy();
      }
      body2=buf;
   }
   @Override
   protected void onDestroy() {
      super.onDestroy();
      body2.destroy();
   }
   @Override
   public void setName(String w) {
      super.setName(w);
   }

   @Override
   public void setEnabled(boolean s) {
      super.setEnabled(s);
      body2.setActive(s);
   }

   @Override
   public final ElementNode getChild() {
      return body2;
   }

   @Override
   public final void addDualTexTriangle(
         float x0, float y0,
         float u0, float v0,
         float s0, float t0,
         float x1, float y1,
         float u1, float v1,
         float s1, float t1,
         float x2, float y2,
         float u2, float v2,
         float s2, float t2) {
      //map into the local element buffer
      body2.putTriangleAndTwoQuads(x0,y0,u0,v0,s0,t0,
            x1,y1,u1,v1,s1,t1,
            x2,y2,u2,v2,s2,t2);
      //extend element bounds by the vertex coordinates
      bounds.includeXY(x0,y0);
      bounds.includeXY(x1,y1);
      bounds.includeXY(x2,y2);
   }
   @Override
   protected BoundingBox combineBounds(
         BoundingBox src, BoundingBox dst) {
      //invalid bounds give no combined bounds
      return (bounds.hasBounds())?super.combineBounds(src,dst):null;
   }

   /**
    * g must be a Renderer3D, or the cast throws ClassCastException.
    */
   @Override
   public void paint(Graphics g,
         Transform tx,int zd) {

      //cast to the internal subclass
      Renderer3D r=(Renderer3D)g;

      //bind the current texture
      r.setColorAlpha(getCombinedColor(),zd);

      //hand off to the current element buffer
      body2.render(r, tx, zd);
   }

   @Override
   public void renderSelf(Ray3D ray,float dist,FilteredSink sink) {
      // setLocked(false) sets this flag, so an unlocked element reports a hit at dist without
      // testing the body. Otherwise the ray must hit the body.
      if(containsAnyAt(2,256)) {
         //enclosed elements report the given distance
         RenderUtil.drawEffect(this,VecF3D.UNIT_Z,dist,sink,0);
      }
      else {
         //intersect the ray with the body
         float hit=body2.computeBounds(ray);
         // Float.MAX_VALUE from computeBounds means the ray missed.
         if(hit!=Float.MAX_VALUE) {
            RenderUtil.drawEffect(this,VecF3D.UNIT_Z,hit,sink,0);
         }
      }
   }

   @Override
   public boolean acceptsChild(SceneNode node) {

      //normal tests
      if(!super.acceptsChild(node)) {
         return false;
      }
      //test for a compatible buffer

      CompositeSprite o = (CompositeSprite) node;
      // Any node that passes super.acceptsChild must be a CompositeSprite, or the cast above
      // throws ClassCastException.
      if (!body2.equalsShape(o.body2)) return false;

      //accept the input node
      return true;
   }

   @Override
   public boolean canAddChild(SceneNode node) {
      if(!super.canAddChild(node)) {
         return false;
      }
      //additional tests

      boolean childOk=false;

      //test for child provider
      if(node instanceof ChildProvider) {
         //ensure that one provider is equivalent to
         //the other in terms of rendering properties
         childOk=ElementNode.areEquivalent(this,(ChildProvider)node);
      }

      // Nodes that are not ChildProviders are always refused.
      if(!childOk) {
         return false;
      }
      return true;
   }

   @Override
   public void drawRect(
         int index,int count,
         float minX,float minY,
         float maxX,float maxY,
         float centX,float centY) {
      //obtain the grid definition
      GridFrame grid=getRegion();
      
      //test for the first step
      boolean first = (stepCount==0);
      // The texture moves only with a grid, and only on the first step or when the index changes.
      if(grid!=null&&
            //test for first step or new index
            (index!=cursor||first)) {
         // The offset applied is the distance between two grid cells. With frame offset 4, cursor
         // 1 and index 3, the move runs from cell 5 to cell 7. On the first step the start is cell
         // 0.
         int frame=getRegionStart();
         int freeze=0;
         if(!first) {
            //start from the prior frame
            freeze=cursor+frame;
         }
         //increase the frame index along the grid
         frame+=index;
         //obtain the current texture
         RasterImage tex=getImage();
         //obtain the positions of the prior and current frame
         float alphaX=grid.cellX(freeze);
         float alphaY=grid.cellY(freeze);
         float deltaX=grid.cellX(frame)-alphaX;
         float deltaY=grid.cellY(frame)-alphaY;
   
         //test whether the positions were distinct
         if(deltaX!=0||deltaY!=0) {
            //test for a grid in pixel units
            if(grid.getReverseFlag()==1) {
               //rescale the grid from pixel to unit coordinates
               deltaX/=tex.getWidth();
               // A unit mode of 1 turns pixel deltas into texture units, e.g. 32 pixels on a
               // 256-wide image gives 0.125.
               deltaY/=tex.getHeight();
            }
            //pass the delta to the body
            body2.translateVertices(deltaX,deltaY);
         }
         //test for a later step and changed bounds
         if(!first&&!bounds.matches(
               minX,minY,maxX,maxY)) {
            //obtain a tmp bounds to update
            BoundingBox2 dst2=BoundingBox2.obtain();
            BoundingBox2 src2=BoundingBox2.obtain();
            dst2.copyFrom(bounds);
            //save the new bounds
            src2.setBounds(minX,minY,maxX,maxY);
            body2.transformBuffer(dst2,src2);
            BoundingBox2.setPoolSize(2); 
         }
      }
      //update state at frame offset
      setFrameIndex(count);
      // The next call compares its index against the cursor, stored as a short, to detect a new
      // frame.
      stepCount++;
      //save the new cursor index
      cursor=(short)index;
   }

   @Override
   public Object copy() {
      return new CompositeSprite(this);
   }
   @Override
   protected void onBoundsChanged(BoundingBox dst) {
      // With flag 4 of group 2 set and no nodes, dst is left untouched.
      boolean trim=true;
      //test for enclosing flags
      if(containsAnyAt(2,4)) {
         //test for zero nodes
         if(getChildrenCount()==0) {
            //do not update bounds
            trim=false;
         }
      }
      if(trim) {
         //update the buffer and bounds
         body2.transformBuffer(dst);
      }
   }
}
