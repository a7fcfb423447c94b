/*
 * A backdrop shape that covers the camera's bounds and keeps two of its three child rectangles
 * scaled in Y to match its own bounds. The constructor fills the path bounds from the camera and
 * stores the reciprocal of the camera's far value. createShape builds a sprite with three
 * rectangle children. onBoundsChanged reads children 1 and 2 back from the root node, so it
 * depends on the layout that createShape produced.
 */
package app.effects;

import ads.item.BorderShape;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.layout.ColorUtil;
import app.layout.SceneRenderer;
import app.scene5.SceneNode;
import app.ui.ShapeNode;

/** Backdrop shape whose child rectangles follow its bounds.
 */
public class BackdropView extends ShapeNode
{
	/**
	 * Reciprocal of the camera's far value, fixed at construction; onBoundsChanged multiplies it
	 * by the bounds' width-to-height ratio to get the Y factor for child 2.
	 */
	private  final  float scale;
        
	public BackdropView(BackdropView SrcEntity)
    {
		super(SrcEntity);				  
		this.scale=SrcEntity.scale;
      
    }
	
    public BackdropView( SceneRenderer renderer,int type,int format,
    		Camera camera )
    {
    	 super(renderer,type,format);
    
    	 this.set(131072);
    	              
          setChannel(0,ColorUtil.withChannel(0xFF888888,0,0x40));
          BoundingBox2 bounds;
          bounds= new BoundingBox2();
          camera.fillBounds(bounds);             
          
          setPathBounds(bounds);
          scale= 1/camera.getFar();
          
    }

    protected SceneNode createShape()
    {BorderShape shape;
    SceneNode model;    	
       SceneRenderer renderer;
        renderer= (SceneRenderer)getGameContext();
        
        // Sprite with three child slots; all three are filled below, and onBoundsChanged later
        // resizes slots 1 and 2.
        model= renderer.createSprite(3 );

        shape= renderer.getRectWithFlags( 0x0242);   	 
        shape.setAt( 2,0x20 );
     model.setChildAt( 2,shape);

          model.setChildAt(0,renderer.getRectWithFlags(0x242));
          model.setChildAt(1,renderer.getRectWithFlags(0x242));
    	
        return  model;
    }

    
    public Object getUserData()
    { 
         // Builds a new attachment on each call, holding a fresh 2D box made from the current
         // bounds node.
         return new DecorAttachment(null,new BoundingBox2(this.getBoundsNode()));
    }
    
    public Object copy()
    {
        return new  BackdropView(this);  
    }
       
    /** Resizes the child rectangles when the bounds change. */
    protected void onBoundsChanged(BoundingBox box)
    {
    SceneNode tree;
    SceneNode model;
    
    tree= this.getRootNode();
          model= tree.childAt(2);

        SceneNode weatherMapModel;
        weatherMapModel=tree.childAt(1);
             
        BoundingBox node;
        
              node= BoundingBox.obtainPooled();
              
              float sx;
              float sy,wy,var;
       
              
              sx= box.getSizeX();
              sy= box.getSizeY();
         
              // Y factor for child 2: for example, scale 0.01 with a box 200 wide and 100 high
              // gives 0.01*200/100 = 0.02.
              wy= scale*sx/sy;
              var=9/16f*sx/sy;
      
             node.copyFrom(box);  
             
             node.minY*=wy;
             node.maxY*=wy;
           
            model.setBoundsNode(node);
           
             // The box is refilled from the unscaled bounds so that the 9/16 factor for child 1 is
             // not applied on top of wy.
             node.copyFrom(box);                                             
             node.minY*=var;
             node.maxY*=var;
             
             weatherMapModel.setBoundsNode(node);             
                
             // Pairs with obtainPooled above and runs only after both children have been given
             // node.
             BoundingBox.recyclePool();
    	
    }
}
