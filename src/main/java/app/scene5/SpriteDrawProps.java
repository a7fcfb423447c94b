package app.scene5;

import ads.sort.CloneUtil;
import ads.sort.ValueHolder;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape;
import app.property.PropertyReader;
import app.transform.Transform;

/**Implements the state variables for a sprite that will be linked to it after creation*/
public class SpriteDrawProps extends ValueHolder{
	/**Material passed to the created sprite*/
	private PropertyReader material;
	/**Transform applied to the created sprite*/
	public Transform renderState;
	/**Bounds applied to the created sprite*/
	private Shape shapeInfo;
	public SpriteDrawProps(SpriteDrawProps p_other){
		// The material is shared by reference; the transform goes through CloneUtil.cloneItem and
		// the shape through Shape.copyShape.
		super(p_other);
		material=p_other.material;
		renderState=(Transform)CloneUtil.cloneItem(p_other.renderState);
		shapeInfo=Shape.copyShape(p_other.shapeInfo);
	}
	public  SpriteDrawProps(Transform p_renderState,Shape p_collisionData){
		this.renderState=p_renderState;
		this.shapeInfo=p_collisionData;
	}
	protected static BoundingBox copyBounds(BoundingBox p_bounds){
		// A null input gives a new reset box rather than null.
		if(p_bounds==null){
			p_bounds=new BoundingBox();
			p_bounds.reset();
		}
		else
			p_bounds=new BoundingBox(p_bounds);
		return p_bounds;
	}
	protected static BoundingBox2 copyShape(BoundingBox2 shape) {
		// A null input gives a new reset shape; otherwise a new BoundingBox2 is built from it.
		if(shape==null){
			shape= new BoundingBox2();
			shape.reset();
		}
		else shape=new BoundingBox2(shape);//Clone so we don't affect existing
		return shape;
	}
	public final BoundingBox2 getSolidShape() {
		// Null unless the shape is a BoundingBox2.
		return shapeInfo instanceof BoundingBox2 ? (BoundingBox2)shapeInfo : null;
	}
	public final Shape getShape() {return shapeInfo;}
	public final PropertyReader getMaterial() {
		return material;
	}
	
	public void setMaterial(PropertyReader material){
		this.material=material;
	}
	@Override
	public Object copy() {
		return new SpriteDrawProps(this);
	}	
}
