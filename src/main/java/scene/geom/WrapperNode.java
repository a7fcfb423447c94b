/*
 * Scene entity with one child slot, filled at construction by a depth-sorted node from the render
 * context. hasBehavior is true if the superclass or wrappedChild has a behavior. getBehaviorLimit
 * returns the smaller of the two limits. attach and detach adjust refCount, and copies share the
 * same wrappedChild.
 */
package scene.geom;

import app.element.DepthSortedNode;
import app.element.PerspectiveCamera;
import app.element.RenderContext;
import app.refs.ReferenceSink;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;

public class WrapperNode extends SceneEntity implements ReferenceSink {
	private int refCount;
	private GroupNode wrappedChild;
	protected WrapperNode(WrapperNode src){
		super(src);
		wrappedChild=src.wrappedChild;
		// map the copied camera to the matching node of this copy
		PerspectiveCamera camera=getSceneCamera();
		// The camera is found by its index within src and replaced by the node at that index
		// within this copy, using the same lookup arguments; a null camera stays null.
		camera = camera==null ? null : 
			(PerspectiveCamera)SceneNodes.getAt(this, SceneNodes.indexOfIn(src, camera,
										402, -2), 402, -2);
		setSceneCamera(camera);

	}
	public WrapperNode(RenderContext resources) {
		super(resources, 420, 0);
		initCapacity(1, false);
		setChildAt(0, (DepthSortedNode)resources.newObject(13));
	}
	@Override
	public final void attach(Object el) {
		refCount--;
	}
	@Override
	public final void detach(Object el) {
		refCount++;
	}
	@Override
	protected boolean hasBehavior() {
		if(super.hasBehavior()){return true;}
		SceneNode child = wrappedChild;
		return child!=null && child.getBehavior()!=null;
	}
	@Override
	public Object copy(){
		return new WrapperNode(this);
	}
	@Override
	protected int getBehaviorLimit(int behId) {
		int limit = super.getBehaviorLimit(behId);
		SceneNode child = wrappedChild;
		if(child!=null){
			int val = child.evaluate(behId);
			// For example, a superclass limit of 5 and a child value of 3 give 3.
			limit = val < limit ? val : limit;
		}
		return limit;
	}	
}
