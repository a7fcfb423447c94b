/*
 * Camera view owned by a host actor. After each orientation update it passes the new orientation
 * to the host's two page layers, clamps position changes to the host's layout camera, and pins the
 * target's Z to the host's offset. The host is the root scene and must be an ActorBase, because
 * the layout, the layers and the depth values are all read through it.
 */
package app.effects;

import app.element.CameraView;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape;
import app.transform.Matrix4;
import com.nornetor.jmes.math.vec.VecF3D;

public class ScrollView extends CameraView
{
    /** Constructor. */
	public ScrollView (AbstractEntityFactoryScene renderer,int type,int format)
    {
         super(renderer, type,format,renderer.getGameWorld());       
    }
    
    protected void applyTransform(VecF3D orientationVec)
    {
        super.applyTransform(orientationVec);
       
        PageLayerBase topView;
        PageLayerBase bottomView;
       
         
        float flipX;        
        
         topView= this.getTopLayer(); 
         bottomView= this.getBottomLayer();
                  
         flipX= getCamera().getInverseAspectRatio();      
       
         // Either layer may be absent; each non-null layer receives the same orientation and the
         // inverse aspect ratio.
         if (topView!=null)
             topView.updateLayer(orientationVec,flipX);
         
       if (bottomView!=null)
             bottomView.updateLayer(orientationVec,flipX);
       
    }
    
   
    
    protected  void onPositionChanged(VecF3D pos)
    {
        Camera layout;
        layout= this.getLayout();  
    		
        // Clamps the new position in place, so the caller sees the clamped values in pos.
        layout.clampToBounds(pos);
    }
  
    /** Override to maintain Z axis on new target focus.
     */
    public void onTargetChanged (VecF3D targetPos)
    {
        targetPos.z= this.getBaseOffset();         
    }

    public float getBaseOffset()
    {
      return  this.getHost().getOffset();
    }
    
   protected final ActorBase getHost()
   {
      return (ActorBase)this.getRootScene();
   }
   
    protected final Camera getLayout()
    {
        return this.getHost().getPhysicsShape();
    }

    protected final PageLayerBase getTopLayer()
    { 
        return (PageLayerBase)this.getHost().getForegroundGroup();
    }
    
    protected final PageLayerBase getBottomLayer()
    { return (PageLayerBase)this.getHost().createActor();
    }

 
    /**
     * Projects the rectangle's corners through this view into a pooled box and returns their 2D
     * bounds; the pooled box is released after its bounds have been read.
     */
    public Shape buildTransform(BoundingBox2 worldRect)
    {BoundingBox box;
    BoundingBox2 rect;
     box= BoundingBox.obtainPooled();
        this.traverseCorners(worldRect,box);
        rect= BoundingBox2.fromBounds(box);
        BoundingBox.recyclePool();
        return rect;
    }
    
    
   /**
    * Writes into up, starting from zero for plane 0 or from the camera's world translation
    * otherwise. It then adds (dx, dy, -dz) and resets Z to the base offset for plane 1 or when
    * upChanged is set. For example, plane 0 with (1, 2, 3) gives (1, 2, -3).
    */
   public void transformOffset( float dx,float dy,float dz,
         VecF3D up,int planeIndex,boolean upChanged)
    {  
      if (planeIndex==0)
      { 
       up.setZero();
      }
      else
      {
        ((Matrix4)getCamera().getWorldTransform()).getTranslation(up);
      }

      up.addComponents(dx,dy,-dz);
      if ((planeIndex==1) ||  upChanged)
            up.z= getBaseOffset();
    }

    public float getDepthOffset()
    { 
       return this.getLocalTransform().getAxis( 2);
    }
    
    
    public float getCameraFarPlane()
    { 
        Camera layout;
        layout= getLayout();  
          return layout.getFocalHeight();
    }
    
    public float getCameraNearPlane()
    { Camera layout;
        layout= getLayout();
         return  layout.getDepth();
    }
}
