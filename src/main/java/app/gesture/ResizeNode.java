/*
 * Gives a wrapped node resize handles: children with ids 0 to 7 sit at the corners of its bounding
 * box. A move event on a handle reaches moveAlong through the base class. moveAlong turns the drag
 * into local space, grows or shrinks the box along each axis the handle sits on, optionally fits
 * it to a limit box or an aspect ratio, and then applies the new bounds. Afterwards it reports the
 * scale change to the strategy listener and shifts the node by half the drag, so the side opposite
 * the handle stays put. draw lays the handles out again whenever the bounds change.
 */
package app.gesture;

import com.nornetor.jmes.math.vec.VecF3D;

import app.transform.Transform;
import ads.sort.FilteredSink;
import ads.view.Container;
import app.geom3d.BoundingBox;
import app.geom3d.Ray3D;
import app.geom3d.ShapeMath;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.pool.PooledItem;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNodes;

public class ResizeNode extends BehaviorNode {
	/**
	 * Ids 0 to 7 are corners: bit 0 picks max X, bit 1 max Y, bit 2 max Z. handleAxes is static
	 * scratch, so moveAlong calls must not overlap.
	 */
	private static final int[] defaultHandles=new int[] {0,1,2,3,4,5,6,7}, cornerHandles=new int[] {0,1,2,3,4,5,6,7}, handleAxes=new int[3];

	private boolean keepAspect;
	/**
	 * Box the handles were last laid out for; draw compares against it so layout only reruns on
	 * change.
	 */
	private BoundingBox limitBox, lastBox=new BoundingBox();
	/**
	 * Id of the pointer that last resized; -1 until the first resize.
	 */
	private int lastPointer=-1;
	
	public ResizeNode(SceneLayerBase l, int flags) {
		super(l,flags);
		this.addHandles(defaultHandles);
		// With flags 4, a second set of the same eight ids is added, giving sixteen handle
		// children.
		if (flags==4) this.addHandles(cornerHandles);
	}

	public ResizeNode(ResizeNode n) {
		super(n);
		this.lastBox.copyFrom(n.lastBox);
		this.limitBox=BoundingBox.copyOf(n.limitBox);
		this.keepAspect=n.keepAspect;
	}
	
	protected void addHandles(int[] slotList) {
		int mc=slotList.length;

		Container fact=this.getOwner();
		for (int idx=0;idx<mc;idx++) {
			// Each handle is made by the owner container, named by its corner id and wrapped back
			// to this node.
			SceneNode nn=(SceneNode)fact.newObjectOfSubtype(10,5); 
			nn.setNameHash(slotList[idx]);
			nn.setWrappedNode(this);
			nn.setMode(944);
			this.addChild(nn);
		}
	}
	
	/** Returns the pointer the resize node last acted upon. */
	protected final int getLastPointer() { return(this.lastPointer); }
	
	@Override
	public void refreshIndex(int freeRefs) {
		super.refreshIndex(freeRefs);
		// When bit 2 is clear, bit 1 decides whether all handles are enabled.
		if ((freeRefs&2)==0) SceneNodes.setAllEnabled(this.getChildren(), (freeRefs&1)!=0);
	}

	public void setLimitBox(BoundingBox box, boolean keepAspect) {
		if (this.limitBox==null) this.limitBox=new BoundingBox();
		this.limitBox.copyFrom(box);
		this.keepAspect=keepAspect;
	}	

	@Override
	public void onEvent(PooledItem s, SceneNode n) {
		super.onEvent(s,n);
		if ((!s.free)&&(s.index&0x1bf0)!=0){
			Pointer pointer=((QueuedEvent)s).getPointer();
			int idx=s.index;
			if ((idx&0xb0)!=0) {
				// Only index 128 moves, and only once per pointer turn. A hit on this node itself
				// uses slot -2, which moveAlong passes to the base class.
				if ((idx==128)&&(this.containsAny(2097152)))
					if (this.isNewTurn(pointer))
						this.applyMovement(pointer,n==this?-2:n.getId());
				s.setPayload(n);
			}
		}
	}
	
	@Override
	public void draw(Ray3D inMatrix, FilteredSink ioBuf) {
		BoundingBox bb=this.getBoundsNode();
		if ((this.containsAny(2097152))&&(!bb.equalsBox(this.lastBox))) {
			this.layoutHandles(bb); // bounds changed: move the handles along
		}
		super.draw(inMatrix,ioBuf);
	}
	
	/** Places the handles at the corners of the given box, each taking a fifth of its size. */
	protected void layoutHandles(BoundingBox inBox) {
		BoundingBox tempBox=BoundingBox.obtainPooled();
		// Each handle spans a fifth of the box per axis; for a box 10 wide, each handle is 2 wide.
		float dx=inBox.getSizeX()*0.2f, dy=inBox.getSizeY()*0.2f, dz=inBox.getSizeZ()*0.2f;

		int mc=this.getChildrenCount();
		SceneNode cn;
		for (int idx=0;idx<mc;idx++) {
			cn=(SceneNode)this.getChild(idx);
			switch(cn.getId()) {
				case 0:tempBox.set(inBox.minX,inBox.minY,inBox.minZ,inBox.minX+dx,inBox.minY+dy,inBox.minZ+dz);break;
				case 1:tempBox.set(inBox.maxX-dx,inBox.minY,inBox.minZ,inBox.maxX,inBox.minY+dy,inBox.minZ+dz);break;
				case 2:tempBox.set(inBox.minX,inBox.maxY-dy,inBox.minZ,inBox.minX+dx,inBox.maxY,inBox.minZ+dz);break;
				case 3:tempBox.set(inBox.maxX-dx,inBox.maxY-dy,inBox.minZ,inBox.maxX,inBox.maxY,inBox.minZ+dz);break;
				case 4:tempBox.set(inBox.minX,inBox.minY,inBox.maxZ-dz,inBox.minX+dx,inBox.minY+dy,inBox.maxZ);break;
				case 5:tempBox.set(inBox.maxX-dx,inBox.minY,inBox.maxZ-dz,inBox.maxX,inBox.minY+dy,inBox.maxZ);break;
				case 6:tempBox.set(inBox.minX,inBox.maxY-dy,inBox.maxZ-dz,inBox.minX+dx,inBox.maxY,inBox.maxZ);break;
				case 7:tempBox.set(inBox.maxX-dx,inBox.maxY-dy,inBox.maxZ-dz,inBox.maxX,inBox.maxY,inBox.maxZ);break;
				// Children with other ids are left where they are.
				default:
					cn=null;
			}
			if (cn!=null)
				cn.setBoundsNode(tempBox);
		}
		// The pooled temp box is given back once all handles are placed.
		BoundingBox.recyclePool();
		this.lastBox.copyFrom(inBox);
	}

	@Override
	public void setWrappedNode(app.scene5.SceneNode n) {
		super.setWrappedNode(n);
		SceneNode cr;
		int mc=this.getChildrenCount();
		for (int idx=0;idx<mc;idx++) {
			cr=(SceneNode)this.getChild(idx);
			// Every handle wraps this node again and is shown.
			cr.setWrappedNode(this);
			cr.setCulled(false);
		}
	}

	@Override
	public Object copy() {
		return new ResizeNode(this);
	}

	/**
	Resizes the wrapped node by the offset dragged on the given handle slot.
	*/
	@Override
	protected void moveAlong(Pointer pointer, int slot, VecF3D offset) {
		app.scene5.SceneNode p=this.getWrappedNode();
		int ptid=pointer.getId();
		// Resizes only when the node has flag 16384 at level 2, the hit was on a handle and not
		// slot -2, and the pointer id differs from the last hit turn.
		if ((p.containsAnyAt(2,16384))&&(slot!=-2)&&(ptid!=this.getLastHitTurn())) {
			Transform t=p.getLocalTransform();

			// The offset goes through the inverse of the node's local transform, so it is measured
			// in the node's own axes.
			VecF3D tempVec=VecF3D.getTemp();
			Transform rot=t.obtainScratch(1);
			rot.applyTransform(t);
			rot.invertInPlace();
			tempVec.set(offset);
			rot.transformVector(tempVec,0);
			t.releaseScratch(1);
		
			BoundingBox curBox=BoundingBox.copyPooled(p.getBoundsNode()), rawBox=BoundingBox.obtainPooled();
			rawBox.copyFrom(curBox);
			
			int[] wAxes=ResizeNode.handleAxes;
			VecF3D tempVec2=VecF3D.getTemp();
			tempVec2.setZero();
			for (int axis=0;axis<3;axis++) {
				wAxes[axis]=ShapeMath.featureCode(axis,slot);
				if (wAxes[axis]==1) continue;	// handle sits in the middle of this axis
				float delta=tempVec.getComponent(axis)*0.5f;
				tempVec.setComponent(axis,delta);
				// On a code 2 axis the box grows by the drag, and on a code 0 axis it grows by the
				// reverse. Dragging a code 2 handle by +2 on [0,4] gives [-1,5], and the half
				// shift of +1 later puts it at [0,6].
				if (wAxes[axis]==0) delta=-delta;
				tempVec2.setComponent(axis,delta);
			}
			
			// All-zero means the handle sits mid-box on every axis, so the box is left alone.
			if (!tempVec2.isZero()) {
				for (int axis=0;axis<3;axis++) {
					float planar=tempVec2.getComponent(axis);
					rawBox.setMin(axis, rawBox.getMin(axis)-planar);
					rawBox.setMax(axis, rawBox.getMax(axis)+planar);
				}
			
				BoundingBox comboBox=null;
				if (this.limitBox!=null) {
					rawBox.extendTo(this.limitBox);
					comboBox=this.keepAspect?this.limitBox:null;
				}
				if ((comboBox==null)&&(pointer.getOwner().isPressed(-2147483645))) comboBox=curBox;
				// With the dominant axis at 6 and a 4 by 2 ratio box, the other axis becomes 3. If
				// it was 2, it shifts by 0.5 toward the handle side.
				if (comboBox!=null) { // keep the aspect ratio of comboBox along the dominant axis
					int axis=tempVec.getMaxAbsIndex();
					for (int idx=0;idx<3;idx++) {
						if (idx!=axis) {
							float scale=comboBox.getExtent(axis)/comboBox.getExtent(idx);
							float dx=rawBox.getExtent(axis)/scale;
							float delta=dx-curBox.getExtent(idx);
							int optHelper=wAxes[idx];
							if (optHelper==0) tempVec.setComponent(idx,-delta/2);
							else if (optHelper==2) tempVec.setComponent(idx,delta/2);
							rawBox.resizeAxis(idx,dx);
						}
					}
				}
			
				// The new bounds are applied only when rawBox's outcode is 0.
				if (rawBox.outcode()==0) {
					SceneNodes.setFlagsRecursive(p,2,1);
					this.layoutHandles(rawBox);
					p.setBoundsNode(rawBox);

					BoundingBox abb=p.getBoundsNode();
					// Where the node did not take the requested size, the offset on that axis is
					// zeroed and rawBox follows the actual bounds.
					for (int axis=0;axis<3;axis++) { // drop the offset on axes whose size did not take
						float nd=abb.getExtent(axis);
						if (rawBox.getExtent(axis)!=nd) {
							tempVec.setComponent(axis,0);
							rawBox.setMin(axis,abb.getMin(axis));
							rawBox.setMax(axis,abb.getMax(axis));
						}
					}
				}
			}
			
			// Temps form a stack: this pops tempVec2, and the later pop at the end releases
			// tempVec.
			VecF3D.popTemp();
			
			if (!tempVec.isZero()) {
				InteractionListener listener=this.getStrategy();
				if (listener!=null) {
					
					VecF3D tempVec3=VecF3D.getTemp();
					VecF3D tempPlanar=VecF3D.getTemp();
					VecF3D tempBoth=VecF3D.getTemp();
					tempVec3.setZero();
					tempPlanar.setZero();
					for (int axis=0;axis<3;axis++) {
						// Relative change per axis: growing from 4 to 6 gives 0.5 and goes to the
						// growth call, while shrinking goes to the call with false.
						float delta=rawBox.getExtent(axis)/(curBox.getExtent(axis))-1.0f;
						if (delta>0)
							tempVec3.setComponent(axis,delta);
						else if (delta<0)
							tempPlanar.setComponent(axis,delta);
					}

					curBox.getCorner(ShapeMath.remapVertex(slot),tempBoth);
					if (!tempVec3.isZero())
						listener.onMoved(p,tempBoth,tempVec3,true);
					if (!tempPlanar.isZero())
						listener.onMoved(p,tempBoth,tempPlanar,false);
					
					VecF3D.popTemps(3);
				}
		
				VecF3D tempShift=VecF3D.getTemp();
				tempShift.set(tempVec);
				// The half shift goes back through the local transform, so the translation is in
				// the parent's space.
				t.transformVector(tempShift,0);
	
				p.getTransformSynced().translateByVec(1,tempShift);
				VecF3D.popTemp();
			}
			
			VecF3D.popTemp();
			
			BoundingBox.resizePool(2);

			// Marks this pointer so a later move from it skips the base class's moveAlong.
			this.lastPointer=pointer.getId();
		}
		else {
			// Non-resize moves go to the base class unless they come from the pointer that last
			// resized.
			if (ptid!=this.getLastPointer())
				super.moveAlong(pointer,slot,offset);
		}
	}
}
