/*
 * Routes pointer and key events for a scene node. Pointers map to a fixed table of PointerState
 * slots, sized from the NUM_POINTERS_MAX setting; acquirePointer finds or takes over a slot for
 * each event. In per-pointer mode, a node that takes a press holds that pointer, and later events
 * and draws go to it until an event with bit 2 frees the slot. handleEvent passes key events to
 * the first active child of the source node and moves focus by direction when no node consumes
 * them.
 */
package app.gesture;

import ads.loader.UiScene;
import ads.util.ObjectBlockList;
import app.geom3d.Ray3D;
import app.geom3d.SortedSampleBuffer;
import app.input.InputManager;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.layout.AbstractWidget;
import app.pool.PooledItem;
import app.scene5.SceneEntity;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNodes;
import timing.TimedTask;

/**
Handles multi-touch/pointer support.
*/
public class PointerNode extends SceneNode {

	/**
	 * When true, propagateEvent routes each pointer through its slot's holdNode instead of
	 * straight to the given target.
	 */
	private boolean perPointer;
	private SceneNode sourceNode, targetNode;

	private static final CollisionFilter noFilter=new CollisionFilter();
	/**
	 * Static and shared by every instance; moveFocus reconfigures it on each call before use.
	 */
	private static final SortedSampleBuffer tmpHit=new SortedSampleBuffer();
	private final Ray3D tmpMatrix = new Ray3D();

	final SortedSampleBuffer hitList=new SortedSampleBuffer();
	final ObjectBlockList activeNodes=new ObjectBlockList(8,16), scratchNodes2=new ObjectBlockList(8, 16);
	private boolean moveEnabled;
	private final MotionFilter motionFilter = new MotionFilter();
	
	private PointerState[] pointers;
	
	class PointerState {
		/**
		 * A pointerId of -1 marks the slot as free; state and time come from the last event seen
		 * for the pointer.
		 */
		public int pointerId, state;
		public long time;
		public SceneNode lastNode, holdNode;
		
		public void reset() {
			this.pointerId = -1;
			this.holdNode = this.lastNode = null;
		}
	}
	
	private PointerState acquirePointer(Pointer pointer, long time) {
		int pid = pointer.getId();
		PointerState cand = this.findPointerById(pid);
		if (cand == null) {
			cand = this.findPointerById(-1); // look for a free pointer
			// The time parameter becomes a running minimum, so only slots older than the event can
			// win; with slot times 5, 9 and 3 and an event at 10, slot 2 is taken, and if none is
			// older slot 0 is used.
			if (cand == null) { // take the first up (32) or canceled (64) pointer, else the oldest one
				int oidx=0;
				for (int idx=0;idx<this.pointers.length;idx++) {
					PointerState data = this.pointers[idx];
					if ((data.state==32)||(data.state==64)) {
						cand = data;
						break;
					}
					if (data.time<time) {
						oidx = idx;
						time = data.time;
					}
				}

				if (cand == null) {
					cand = this.pointers[oidx];
				}
			}

			if (cand != null) 
				cand.pointerId = pid;
		}
		// State and timestamp are refreshed on every call, including for a pointer that already
		// had a slot.
		cand.state=pointer.getCurrentType();
		cand.time=pointer.getTimestamp();
		return cand;
	}
	
	private PointerState findPointerById(int id) {
		for (int idx=0;idx<this.pointers.length;idx++) {
			PointerState cand = this.pointers[idx];
			if (cand.pointerId == id) return cand;
		}
		return null;
	}

	/**
	Moves the focus from the current node to the nearest candidate below the root in the given direction.
	@return True if another node took the focus.
	*/
	private boolean moveFocus(SceneNode root, SceneNode current, int direction) {
		SortedSampleBuffer hits = PointerNode.tmpHit;
		hits.configure(null, noFilter, 0);
		UiScene view = getGameContext().getContext().getScreen();
		// The sum of the two screen sizes is the search range; if it is not positive, no search
		// runs and the method returns false.
		float range = view.getScreenSize(0) + view.getScreenSize(1);
		if (range > 0.0F) {
			ObjectBlockList candidates = this.scratchNodes2;
			candidates.clear();
			root.collectNodes(candidates);
			SceneNodes.computeBestAngle(current, candidates, direction, hits, range);
			SceneNode found = (SceneNode) hits.getFirst();
			// Once the found node activates, the current node's active parent is deactivated if
			// the focus left it.
			if (found != null && found.ensureActive()) {
				SceneNode parent = current.getActiveParent();
				if (found.getActiveParent() != parent) {
					parent.deactivate();
				}
				return true;
			}
		}
		return false;
	}

	public PointerNode(SceneLayerBase l, int flags, InputManager inMgr) {
		super(l,flags);

		this.pointers = new PointerState[inMgr.getConfig().getInt("NUM_POINTERS_MAX")]; 
		
		for (int idx=0;idx<this.pointers.length;idx++) {
			this.pointers[idx] = new PointerState();
			this.pointers[idx].reset();
		}

		// Target and source both start as this node.
		ensureChildren();
		this.resetTargetNode();
		this.setSourceNode(this);
	}

	protected final SceneEntity getScene() {
		return (SceneEntity)this.getWrappedNode();
	}

	/**
	Get the results of the last hit test.
	*/
	public final SortedSampleBuffer getHitList() { return(this.hitList); }
	
	/**
	Filter of the pointer moves this node passes on.
	*/
	public final MotionFilter getFilter() { return(this.motionFilter); }

	public void setPerPointer(boolean b) { this.perPointer = b; }
	
	public void setSourceNode(SceneNode n) { this.sourceNode = n; }
	public final SceneNode getSourceNode() { return(this.sourceNode); }
	
	public void setTargetNode(SceneNode n) { this.targetNode = n; }
	public void resetTargetNode() { this.setTargetNode(this); }
	public final SceneNode getTargetNode() { return(this.targetNode); }

	@Override
	protected void propagateEvent(QueuedEvent event, SceneNode targetNode) {
		// Events the motion filter rejects return here without touching the pointer table.
		if (!this.motionFilter.accepts(event)) {
			return;
		}
		Pointer p = event.getPointer();
		PointerState ps = this.acquirePointer(p, event.stamp);
		if (this.perPointer) {
			// A held pointer goes to its holdNode whatever target was passed in; bit 2 puts the
			// holder in query mode 4 before the slot reset below frees it.
			if (ps.holdNode != null) {
				super.propagateEvent(event,ps.holdNode);
				if (event.containsAny(2))
					ps.holdNode.queryMode(4);
			}
			else {
				if (targetNode!=null) {
					super.propagateEvent(event,targetNode);
					if (event.free)
						if (event.index==16) { // the node that took the press keeps this pointer until release
							ps.holdNode = targetNode;
							ps.holdNode.queryMode(3);
						}
				}
			}
		}
		else super.propagateEvent(event,targetNode);
		if (event.containsAny(2)) {
			// The reset clears lastNode, but the next line sets it again, so a freed slot still
			// records the last target.
			ps.reset();
		}
		ps.lastNode = targetNode;
	}

	protected final AbstractWidget getRenderer() {
		return this.getScene().getBody2();
	}
	
	protected boolean applyPointerMove(QueuedEvent p, Ray3D inMat) {
		AbstractWidget c=this.getRenderer();
		// Applies the event's transform only when the event has bit 8 and moving is enabled;
		// otherwise it translates by the pointer's X and Y, and the result tells the caller which
		// of the two happened.
		boolean ok=p.containsAny(8)&&this.moveEnabled;
		if (ok) {
			p.copyTransformInto(tmpMatrix);
			c.applyTransform(getScene(), tmpMatrix, inMat);
		}
		else { 
			Pointer ptr=p.getPointer();
			c.translateMatrix(ptr.getX(), ptr.getY(), inMat);
		}
		return(ok);
	}

	@Override
	protected void renderWith(QueuedEvent ev, Ray3D inMat, SortedSampleBuffer hitList) {
		Pointer po=ev.getPointer();
		PointerState ps=this.acquirePointer(po, ev.stamp);
		// A held node is hit-tested first, and the base hit test runs only if that left the hit
		// list empty.
		if (ps.holdNode != null)
			SceneNode.drawNode(ev, ps.holdNode, inMat, hitList);
		if (!hitList.hasValue()) {
			super.renderWith(ev,inMat,hitList);
		}
	}

	@Override
	public void setWrappedNode(app.scene5.SceneNode x) {
		super.setWrappedNode(x);
	}

	@Override
	public void handleEvent(PooledItem s) {
		// Only events with a nonzero low nibble are treated as TimedTask key events here.
		if ((s.index & 0xf) != 0) {
			TimedTask tt=(TimedTask)s;
			SceneNode rn=this.getSourceNode();
			if (rn==null) rn=this;
			// In state 2 key dispatch is skipped, but the cycle still advances below.
			if (this.state!=2) {
				int keyMode=InputManager.mapKeyCode(tt.depth);
				ObjectBlockList al=rn.getActiveChildren();
				if ((al.size()==0)&&(keyMode != -1)) { // nothing active: fall back to an enabled ancestor
					SceneNode li=rn.findActiveAncestor();
					if ((li!=null)&&(li.containsAny(33554432))) {
						SceneNode np=li.getActiveParent();
						if ((np!=rn)&&(np.isVisible())) {
							np.notifyRoot();
							rn=np;
							al=rn.getActiveChildren();
						}
						else {
							li.ensureActive();
							al=null;
						}
					}
				}
				// The first active child gets the event; if it stays unconsumed and that child has
				// flag 33554432, focus moves by the mapped direction, and a still unconsumed event
				// gets this node as payload.
				if ((al!=null)&&(al.size()>0)) {
					SceneNode tn=(SceneNode)al.get(0);
					if (tn.acceptsEvent(s))
						tn.handleEvent(s);
					if ((!s.free)&&tn.containsAny(33554432)&&(keyMode != -1)) {
						// unhandled key: move the focus within the source node, else within this node
						if ((s.index == 1)&&(keyMode != -1)&&(!this.moveFocus(rn,tn,keyMode))&&(rn!=this))
							this.moveFocus(this,tn,keyMode);
						if (!s.free)
							s.setPayload(this);
					}
				}
			}

			// The widget cycle advances only when no render pass is in progress.
			if (SceneNode.renderDepth==0) AbstractWidget.advanceCycle(tt);
		}
		
		// Events nobody consumed continue to the base handler.
		if (!s.free)
			super.handleEvent(s);
	}

	public void resetPointers() {
		for (int idx=0;idx<this.pointers.length;idx++) {
			this.pointers[idx].reset();
		}
	}	
}
