package app.gesture;

import ads.loader.FilterList;
import ads.loader.Filterable;
import ads.loader.GameScene;
import ads.sort.FilteredSink;
import ads.util.FloatBlockList;
import ads.util.ObjectBlockList;
import app.geom3d.Ray3D;
import app.geom3d.SortedSampleBuffer;
import app.input.EventBuffer;
import app.input.InputListener;
import app.input.InputManager;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.layout.AbstractWidget;
import app.pool.PooledItem;
import app.scene5.SceneEntity;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNodes;
import app.transform.Transform;
import game.render.RenderUtil;
import game.render.ShapeNode;
import timing.TimedTask;

/**
 * Scene node that wraps a visual node and handles input dispatch, selection
 * and activation for it.
 */
public class SceneNode extends app.scene5.SceneNode {
	/** Nesting depth of routed pointer dispatch. */
	static int renderDepth;
	/**
	 * Both pass arrays have two slots, indexed by renderDepth - 1 in routeEvent, so routed pointer
	 * dispatch can nest at most two levels deep.
	 */
	private static final Ray3D[] passStates = new Ray3D[2];
	private static final AbstractWidget[] passCaches = new AbstractWidget[2];
	/**
	 * These scratch objects are static, so every instance shares them; each call refills them.
	 */
	private static final EventBuffer scratchBuffer = new EventBuffer();
	private static final ObjectBlockList scratchList2 = new ObjectBlockList(16, 32);
	private PointerNode rootNode;
	private int mode4;
	private int eventType;
	private int slotX;
	private int slotY;
	/** Selection mode of the child nodes: 0 none, 1 single, 2 multiple. */
	int state;
	/** Id of the pointer that last activated this node. */
	private int lastTurn;
	/** The wrapped scene graph node — visual content of this node. */
	protected app.scene5.SceneNode wrappedNode;
	/** Event listener. */
	protected InputListener listener;
	/** Behavior, or list of behaviors, queried for selection. */
	protected Filterable controllers;
	/** User-defined data object. */
	private Object userData;
	/** Currently selected child nodes. */
	private ObjectBlockList children6;
	static {
		// The passCaches slots stay null until routeEvent stores a renderer in them.
		for (int i = 0; i < 2; i ++) {
			passStates[i] = new Ray3D();
		}
	}

	public SceneNode(SceneLayerBase root, int id) {
		super(root, 10, id);
		// A value of -1 means no pointer has activated this node yet; handleEvent compares it with
		// pointer ids.
		this.lastTurn = -1;
		this.slotX = -1;
		this.slotY = -1;
		this.eventType = 1;
		// Integer.MIN_VALUE means no key mode is set. acceptsTarget then rejects every target,
		// while acceptsEvent lets every key event through.
		this.mode4 = Integer.MIN_VALUE;
		// 25165840 is 16777216 + 8388608 + 16. It sets the bits that setRenderTransform,
		// setLighting and setLocalVisuals test, so by default they store the given object without
		// copying it.
		initCapacity(0, true);
		set(25165840);
		if (getDisplayContext().containsAny(
				32)) {
			set(33554432);
		}
		setDefaultFlags(
				31743);
	}

	public SceneNode(SceneNode other) {
		super(other);
		this.lastTurn = -1;
		// A copy starts without a wrapped node, listener or behaviors, so setWrappedNode and
		// addBehavior must be called on it again.
		this.wrappedNode = null;
		this.listener = null;
		this.controllers = null;
		this.mode4 = other.mode4;
		this.eventType = other.eventType;
		this.slotX = other.slotX;
		this.slotY = other.slotY;
		this.userData = other.userData;
		if (other.children6 != null)
			this.children6 = (ObjectBlockList) other.children6.copy2();
		this.state = other.state;
		// The copy starts unselected even when the original is in a parent's selection list.
		clear(2097152);
	}

	/**
	 * Adds the wrapped node of each node in {@code selected} to {@code out}
	 * and returns the number of nodes.
	 */
	public static int gatherWrappedNodes(ObjectBlockList selected, ObjectBlockList out) {
		// The return value is the number of selected nodes, not the size of out. out is not
		// cleared, so entries are appended to whatever it already holds.
		int count = selected.size();
		for (int i = 0; i < count; i ++) {
			SceneNode wrapper = (SceneNode) selected.get(i);
			app.scene5.SceneNode wrapped = wrapper.wrappedNode;
			out.add(wrapped);
		}
		return count;
	}

	/**
	 * Routes a pointer event through the root node: stores the pass state for
	 * the current depth, collects the hit nodes and dispatches the event to
	 * each of them in order.
	 */
	private void routeEvent(QueuedEvent event) {
		Pointer pointer = event.getPointer();
		// dispatch increments renderDepth before calling here, so radix is 0 for the outermost
		// routed event and 1 for one nested level.
		int radix = renderDepth - 1;
		Ray3D pass = passStates[radix];
		passCaches[radix] = rootNode.getRenderer();
		boolean hovering = rootNode.applyPointerMove(event, pass);
		// Only the outermost pass hands the shared arrays to the pointer; nested passes only
		// switch its group.
		if (radix == 0)
			pointer.setTargets(passStates, passCaches);
		pointer.setGroup(radix);
		PointerNode root = rootNode;
		ObjectBlockList actives = root.activeNodes;
		SortedSampleBuffer hits = root.hitList;
		// The event is recorded only at the outermost level, and nested passes collect hits
		// against that same recorded event.
		if (radix == 0) {
			EventBuffer buffer = scratchBuffer;
			buffer.record(event);
		}
		actives.clear();
		hits.configure(actives, scratchBuffer, 0);
		rootNode.renderWith(event, pass, hits);
		int depth = actives.size();
		FloatBlockList values = hits.getSampleValues();
		// When hovering, the root node and its sample are moved to the last place, and that sample
		// becomes Float.MAX_VALUE. Example: with three hits and the root at index 0, the root
		// moves to index 2 and its pressure becomes Float.MAX_VALUE.
		if (hovering) {
			int top = depth -1;
			if (depth > 1) {
				int pos = actives.indexOf(rootNode);
				if (pos != -1 && pos != top) {
					actives.relocate(pos, top);
					values.move(pos, top);
				}
			}
			values.set(3.4028235E38f, top);
		}
		// Dispatch stops as soon as a handler frees the event. Each node first gets its own sample
		// value as the pointer pressure.
		for (int i = 0; i < depth && !event.free; i ++) {
			SceneNode node = (SceneNode) actives.get(i);
			float depth2 = values.getAt(i, 0);
			pointer.setPressure(depth2);
			rootNode.propagateEvent(event, node);
		}
		// This restores the group of the enclosing level; the outermost level leaves the group at
		// 0.
		if (radix > 0)
			pointer.setGroup(radix -1);
	}

	protected static void drawNode(QueuedEvent event, SceneNode node, Ray3D pass, SortedSampleBuffer ph) {
		RenderUtil.drawWithTransform(node, node.worldTransform, pass, ph);
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * A node without its own list falls back to its active parent's list. The result is null when
	 * no ancestor keeps one.
	 */
	public final ObjectBlockList getActiveChildren() {
		if (this.children6 != null)
			return this.children6;
		SceneNode wrapper = getActiveParent();
		if (wrapper != null)
			return wrapper.children6;
		return null;
	}

	/**
	 * Sets or clears the selected flag; unless bit 2 is set, also passes the
	 * code to the wrapped node and informs the behaviors.
	 */
	@Override
	public void refreshIndex(int code) {
		boolean toggle;
		// Bit 0 of code selects the node. Bit 1 keeps the change local: the wrapped node and the
		// behaviors are not told.
		if ((code & 0x1) != 0) {
			toggle = true;
		} else {
			toggle = false;
		}
		assignAt(0, 2097152, toggle);
		if ((code & 0x2) == 0) {
			this.wrappedNode.refreshIndex(code);
			// Behaviors are queried with 1 after selection and 2 after deselection; the results
			// are ignored.
			if (toggle)
				queryMode(1);
			else
				queryMode(2);
		}
	}

	public final int getLastTurn() {
		return this.lastTurn;
	}

	/**
	 * Returns the input manager of the engine that owns this node's layer.
	 */
	protected final InputManager getDisplayContext() {
		return getGameContext().getContext().getInputManager();
	}

	/**
	 * Returns the scene root of this node if it is a pointer node.
	 */
	public PointerNode getSceneRoot() {
		SceneNode root = (SceneNode) SceneNodes.findRoot(this);
		if (root instanceof PointerNode)
			return (PointerNode) root;
		return null;
	}

	public final boolean isLocked3() {
		return containsAny(
				1024);
	}

	public final int getMode2() {
		return this.mode4;
	}

	/**
	 * Get the wrapped scene graph node. This is the visual content of this SceneNode.
	 */
	public final app.scene5.SceneNode getWrappedNode() {
		return this.wrappedNode;
	}

	public final int getPriority() {
		return getWordAt(1);
	}

	/**
	 * Returns the root scene of the wrapped node, or null without a wrapped node.
	 */
	@Override
	public SceneEntity getRootScene() {
		if (this.wrappedNode == null)
			return null;
		return this.wrappedNode.getRootScene();
	}

	public void ensureChildren() {
		if (this.children6 == null)
			this.children6 = new ObjectBlockList(1, 16);
	}

	public final boolean isSelected() {
		return containsAny(
				2097152);
	}

	@Override
	protected final int initialSize() {
		return 4;
	}

	public final boolean hasChildren() {
		return (this.children6 != null);
	}

	public final boolean hasChildNodes() {
		return (this.children6 != null && this.children6.size() > 0);
	}

	/**
	 * Tells whether a key event with the given target fits the configured mode.
	 */
	protected boolean acceptsTarget(int target) {
		// MIN_VALUE + 1 accepts any target. MIN_VALUE + 2 accepts only targets that
		// InputManager.isSupportedKey rejects. A node with flag 2097152 also accepts 65540 in any
		// mode.
		if (this.mode4 == Integer.MIN_VALUE)
			return false;
		boolean isRoot = containsAny(
				2097152);
		// setMode3 sets 4194304 for mode 65540; while it is set, a node without flag 2097152
		// accepts no target.
		if (!isRoot && containsAny(
				4194304))
			return false;
		return (target == this.mode4 || (isRoot && target == 65540) || this.mode4 == Integer.MIN_VALUE + 1
				|| (this.mode4 == Integer.MIN_VALUE + 2 && !InputManager.isSupportedKey(target)));
	}

	public void setRenderTransform(ShapeNode view) {
		// Without flag 16777216 the appearance is copied, so this node does not share the object
		// it was given. A node without one (a new ResizeNode its handles wrap) hands on null.
		boolean needsCopy = !containsAny(
				16777216);
		if (needsCopy && view != null)
			view = (ShapeNode) view.copy();
		setAppearance(view);
	}

	public void setLighting(Transform op) {
		// Same rule as setLocalVisuals, both driven by flag 8388608.
		boolean needsCopy = !containsAny(
				8388608);
		if (needsCopy)
			op = (Transform) op.copy();
		setLocalTransform(op);
	}

	public void setLocalVisuals(Transform op) {
		boolean needsCopy = !containsAny(
				8388608);
		if (needsCopy)
			op = (Transform) op.copy();
		setWorldTransform(op);
	}

	/**
	 * Dispatches the event to the given node, or to its wrapped node if it is
	 * the root node.
	 */
	protected void propagateEvent(QueuedEvent context, SceneNode sn) {
		if (sn != null) {
			if (sn == this.rootNode) {
				app.scene5.SceneNode dsn = sn.wrappedNode;
				dsn.onEvent(context);
			} else {
				sn.onEvent(context);
			}
		}
	}

	/**
	 * Handles an event for this node: notifies the listener, passes it to the
	 * wrapped node and performs selection and activation.
	 */
	public void handleEvent(PooledItem context) {
		// 0x300000 covers flags 1048576 and 2097152, so a result of 1048576 means selectable but
		// not selected. The pointer id is stored so a later type-256 event from the same pointer
		// is recognised.
		if (this.controllers != null && context.index == 16 && (getBits() & 0x300000) == 1048576) {
			activate();
			this.lastTurn = ((QueuedEvent) context).getPointer().getId();
		}
		if (this.listener != null)
			this.listener.onEvent(context, this);
		// The wrapped node sees the event only if the listener left it unfreed.
		if (!context.free)
			this.wrappedNode.onEvent(context);
		if (this.controllers != null) {
			int type = context.index;
			// 0x1BF0 is the pointer-event mask that dispatch also uses; 0xF marks key events,
			// which are read as TimedTask.
			if ((type & 0x1BF0) != 0) {
				if (type == 256) {
					boolean fresh = true;
					Pointer pointer = ((QueuedEvent) context).getPointer();
					// 3145728 means selectable and selected. Under a multi-selection parent (state
					// 2), a press from a pointer other than the one that activated the node
					// deselects it; the same pointer leaves it selected.
					if ((getBits() & 0x300000) == 3145728 && (
							getActiveParent()).state == 2) {
						if (this.lastTurn != pointer.getId())
							deselect();
					} else {
						fresh = choose();
					}
					// fresh stays true on the deselect path, so payload and consume happen there
					// as well.
					if (fresh) {
						if (!context.free)
							context.setPayload(this.wrappedNode);
						if (!pointer.isMoved())
							pointer.markMoved();
					}
				}
			} else if ((type & 0xF) != 0 && type == this.eventType) {
				TimedTask ev = (TimedTask) context;
				int mode = ev.depth;
				int keyCode = InputManager.mapKeyCode(mode);
				// Only keys that mapKeyCode leaves unmapped (-1) and that fit the mode can select
				// the node.
				if (keyCode == -1 && acceptsTarget(mode) && choose()) {
					if ((getBits() & 0x300000) == 1048576)
						activate();
					if (!context.free)
						ev.setPayload(this.wrappedNode);
				}
			}
		}
	}

	/**
	 * Asks the behaviors whether this node may be selected; if so and the
	 * flags allow it, the other active children are asked too.
	 */
	public boolean choose() {
		boolean b = false;
		// Without behaviors queryMode returns 0, so choose returns false.
		int activeState = queryMode(0);
		if (activeState == 1) {
			// Flag 16 in group 3 makes selection also ask the other selected nodes; their answers
			// are ignored.
			if (containsAllAt(3, 16)) {
				ObjectBlockList dpaa = getActiveChildren();
				if (dpaa != null) {
					int icount = dpaa.size();
					for (int i = 0; i < icount; i ++) {
						SceneNode sn = (SceneNode) dpaa.get(i);
						if (sn != this)
							sn.choose();
					}
				}
			}
			b = true;
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Activates the first candidate node once the pending-activation flag is set.
	 */
	@Override
	protected void onStateChanged(int delta) {
		super.onStateChanged(delta);
		// 67108864 is a one-shot request set by setEnabled. It is cleared before acting, so flag
		// changes made during activation do not repeat it.
		if (containsAny(
				67108864)) {
			clear(67108864);
			activateFirstAncestor();
		}
	}

	/**
	 * Removes the given child from the selection and refreshes it.
	 */
	protected void removeFromSelection(SceneNode slot, int newIndex) {
		// The bits of newIndex decide both the refresh and whether the scene root is told; with
		// bit 0x2 set, both stay local.
		this.children6.remove(slot);
		slot.refreshIndex(newIndex);
		if ((newIndex & 0x2) == 0)
			notifyRoot();
	}

	protected final int queryMode(int mode) {
		// Behaviors are asked only when all of them accept the mode; otherwise the result is 0.
		if (this.controllers != null && this.controllers.acceptsAll(mode))
			return this.controllers.acceptsAny(this.wrappedNode, mode);
		return 0;
	}

	public final void setSlots(int valueX, int valueY) {
		this.slotX = valueX;
		this.slotY = valueY;
	}

	/**
	 * Adds the given child to the selection according to the selection mode,
	 * or clears the selection when it is null.
	 */
	protected void setActiveChild(SceneNode slot) {
		// children6 must exist here; ensureChildren creates it.
		int count = this.children6.size();
		// In single mode the new node replaces index 0 and the previous one is refreshed with 0.
		// Selecting the node that is already selected therefore deselects it and then selects it
		// again.
		if (this.state == 1) {
			if (count > 0) {
				SceneNode previous;
				if (slot == null) {
					previous = (SceneNode) this.children6.removeAt2(0);
				} else {
					previous = (SceneNode) this.children6.set(slot, 0);
				}
				previous.refreshIndex(0);
			} else if (slot != null) {
				this.children6.add(slot);
			}
		} else if (this.state == 2) {
			if (slot == null) {
				for (int i = 0; i < count; i ++) {
					SceneNode child = (SceneNode) this.children6.get(i);
					child.refreshIndex(0);
				}
				this.children6.clear();
			} else {
				this.children6.add(slot);
			}
		}
		if (slot != null) {
			slot.refreshIndex(1);
			if (this.state == 0)
				setState(1);
		}
		if (slot != null)
			notifyRoot();
	}

	/**
	 * Selects this node in its active parent and tells whether it is now selected.
	 */
	public boolean activate() {
		SceneNode action = getActiveParent();
		// A parent in state 0 keeps no selection, so nothing changes and false is returned.
		if (action != null && action.state != 0) {
			action.setActiveChild(this);
			return containsAny(
					2097152);
		}
		return false;
	}

	/**
	 * Enable/disable selection.
	 */
	public void setSelectable(boolean enable) {
		assign(1048576, enable);
	}

	/**
	 * Activates the node found by {@link #findActiveAncestor()} and returns it.
	 */
	public final SceneNode activateFirstAncestor() {
		SceneNode action = findActiveAncestor();
		if (action != null)
			action.activate();
		return action;
	}

	public boolean ensureActive() {
		if (!containsAny(
				2097152)) {
			SceneNode action = getActiveParent();
			if (action != null) {
				// activate ignores parents in state 0, so such a parent is switched to single
				// selection first.
				if (action.state == 0)
					action.setState(1);
				activate();
			}
		}
		return containsAny(
				2097152);
	}

	@Override
	public void setEnabled(boolean hide) {
		super.setEnabled(hide);
		// Re-enabling a selected node deselects it. A single-selection parent then gets flag
		// 67108864, which makes onFlagsChanged activate the first candidate.
		if (!hide && isSelected() && !(this.wrappedNode instanceof GameScene)) {
			deselect();
			SceneNode parent = getActiveParent();
			if (parent.getState() == 1)
				parent.set(67108864);
		}
	}

	/**
	 * Makes this node the source node of its scene root.
	 */
	public void notifyRoot() {
		PointerNode header = getSceneRoot();
		if (header != null)
			header.setSourceNode(this);
	}

	public void setState(int state) {
		// The selection is cleared under the old mode's rules before the mode changes.
		if (this.children6.size() > 0)
			setActiveChild(null);
		this.state = state;
	}

	public void deactivate() {
		setActiveChild(null);
	}

	/**
	 * Clears the selection of every node collected under this node.
	 */
	public void deactivateGroup() {
		ObjectBlockList nodes = NodeUtils.collectChildren(this);
		int count = nodes.size();
		for (int i = 0; i < count; i ++) {
			SceneNode wrapper = (SceneNode) nodes.get(i);
			wrapper.setActiveChild(null);
		}
	}

	/**
	 * Sets the locked flag and the enabled state together.
	 */
	public final void setCulled(boolean lock) {
		// The same boolean drives both the lock flag and the enabled state.
		assign(1024, lock);
		setEnabled(lock);
	}

	public final void setMode3(int mode) {
		// Only mode 65540 sets flag 4194304, which makes unselected nodes reject every target.
		setModeWithFlag(mode, (mode == 65540));
	}

	public void setModeWithFlag(int mode, boolean useFlag) {
		this.mode4 = mode;
		assign(4194304, useFlag);
	}

	public final void resetMode() {
		setMode3(Integer.MIN_VALUE);
	}

	/**
	 * Add a behavior object. The first behavior is placed in the
	 * {@code controllers} field; for further behaviors a container is created
	 * and they are added to it.
	 */
	public void addBehavior(Filterable behavior) {
		// There is no duplicate check, so a behavior added twice is queried twice.
		if (this.controllers == null) {
			this.controllers = behavior;
		} else {
			FilterList list;
			if (!(this.controllers instanceof FilterList)) {
				list = new FilterList(2, 4);
				list.add(this.controllers);
				this.controllers = list;
			} else {
				list = (FilterList) this.controllers;
			}
			list.add(behavior);
		}
	}

	/**
	 * Set the event to be used as an activator for this behavior.
	 */
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	/**
	 * Accepts key events only when they fit the configured mode.
	 */
	@Override
	public final boolean acceptsEvent(PooledItem context) {
		if (super.acceptsEvent(context)) {
			// Only key events are filtered by mode; all other accepted events pass.
			if ((context.index & 0xF) != 0) {
				if (this.mode4 == Integer.MIN_VALUE)
					return true;
				return acceptsTarget(((TimedTask) context).depth);
			}
			return true;
		}
		return false;
	}

	/**
	 * Renders the wrapped node and puts this node in place of it in the
	 * sink's result.
	 */
	@Override
	public void renderSelf(Ray3D pass, float pfd, FilteredSink ph) {
		// The sink reports the wrapped node; this node is put in its place so results name the
		// wrapper. In a list, only the first occurrence is replaced.
		this.wrappedNode.renderSelf(pass, pfd, ph);
		Object value = ph.getValue();
		app.scene5.SceneNode wrapped = this.wrappedNode;
		if (value == wrapped) {
			ph.store(this);
		} else if (value instanceof ObjectBlockList) {
			ObjectBlockList dpaa = (ObjectBlockList) value;
			int idx = dpaa.indexOfFrom(wrapped, 0);
			if (idx != -1)
				dpaa.set(this, idx);
		}
	}

	/**
	 * Adds the behavior to every child node and its descendants.
	 */
	public void propagateBehavior(Filterable behavior) {
		ObjectBlockList dpaa = getChildren();
		if (dpaa != null) {
			int cind = dpaa.size();
			for (int i = 0; i < cind; i ++) {
				SceneNode cn = (SceneNode) dpaa.get(i);
				cn.addBehaviorDeep(behavior);
			}
		}
	}

	/**
	 * Wraps the given node and takes over its transforms and appearance.
	 */
	public void setWrappedNode(app.scene5.SceneNode wrappedNode) {
		this.wrappedNode = wrappedNode;
		// A Filterable wrapped node becomes a behavior of this node; wrapping it again adds it
		// again.
		if (wrappedNode instanceof Filterable)
			addBehavior((Filterable) wrappedNode);
		setLighting(wrappedNode.getLocalTransform());
		setLocalVisuals(wrappedNode.getWorldTransform());
		setRenderTransform(wrappedNode.getAppearance());
	}

	/**
	 * Add a behavior object from this node and propagate it through to
	 * all descendants.
	 */
	public void addBehaviorDeep(Filterable behavior) {
		addBehavior(behavior);
		propagateBehavior(behavior);
	}

	public void setRootNode(PointerNode sns) {
		this.rootNode = sns;
	}

	public void deselect() {
		deselect(0);
	}

	public void setListener(InputListener value) {
		this.listener = value;
	}

	/**
	 * Removes this node from its active parent's selection if it is selected.
	 */
	public void deselect(int newIndex) {
		// Only a selected node is removed from its parent's selection.
		if (containsAny(
				2097152)) {
			SceneNode action = getActiveParent();
			if (action != null)
				action.removeFromSelection(this, newIndex);
		}
	}

	public final void setCursor(int mode) {
		setCursorAt(mode, -1, -1);
	}

	/**
	 * Hands the scene root's source node back to its target node if it is
	 * this node.
	 */
	public void deselectRoot() {
		PointerNode header = getSceneRoot();
		// Only the current source node hands control back to the target node.
		if (header != null && header.getSourceNode() == this)
			header.setSourceNode(header.getTargetNode());
	}

	/**
	 * Set a cursor mode with the slot locations defined.
	 */
	public final void setCursorAt(int mode, int xIndex, int yIndex) {
		setCursorFull(mode, xIndex, yIndex, null);
	}

	/**
	 * Event dispatch for SceneNode. Accepted events go through the root node
	 * when it accepts them, else to {@link #handleEvent}; events that are not
	 * pointer events then go to the children while they are not used up.
	 */
	@Override
	public void onEvent(PooledItem context) {
		boolean local = ((context.index & 0x1BF0) != 0);
		if (acceptsEvent(context)) {
			// When this node is its own root, non-pointer events go to handleEvent, because
			// rootNode.onEvent would otherwise call this method again without end.
			if (this.rootNode != null && (this.rootNode != this
					|| local) && this.rootNode.acceptsEvent(context)) {
				// renderDepth counts routing nesting and chooses the pass slot in routeEvent.
				renderDepth ++;
				if (local)
					routeEvent((QueuedEvent) context);
				else
					this.rootNode.onEvent(context);
				renderDepth --;
				// Routed events do not reach the children.
				return;
			}
			handleEvent(context);
		}
		// Pointer events never go to the children here; they reach nodes only through routeEvent's
		// hit list.
		if (!context.free && !local && this.children != null) {
			int count = this.children.getNonNullCount();
			if (count > 0) {
				app.scene5.SceneNode[] all = (app.scene5.SceneNode[]) this.children.getData();
				// Children are visited from last to first, stopping once the event is freed.
				for (int i = count - 1; i >= 0 && !context.free; i --) {
					app.scene5.SceneNode node = all[i];
					if (node.acceptsEvent(context))
						node.onEvent(context);
				}
			}
		}
	}

	/**
	 * Collects the nodes under this node into the given list.
	 */
	protected void collectNodes(ObjectBlockList c) {
		c.clear();
		SceneNodes.collectInArea(this, 0, 1049600, 0, c);
	}

	/**
	 * Sets the cursor mode, the slot positions and the user data.
	 */
	public final void setCursorFull(int mode, int xIndex, int yIndex, Object obj) {
		// All group-3 flags are cleared first, so bits from an earlier mode, including the 16 that
		// choose tests, do not linger.
		clearAt(3, -1);
		setAt(3, mode);
		setSlots(xIndex, yIndex);
		this.userData = obj;
	}

	protected void collectSafeChildren(ObjectBlockList c) {
		collectNodes(c);
		// Walking backwards keeps removeAt2 from skipping the element after a removed one.
		for (int i = c.size() - 1; i >= 0; i --) {
			SceneNode test = (SceneNode) c.get(i);
			app.scene5.SceneNode wrap = test.getWrappedNode();
			if (wrap instanceof GameScene)
				c.removeAt2(i);
		}
	}

	public final void resetCursor() {
		setCursorAt(0, -1, -1);
	}

	/**
	 * Collects the nodes under this node, moves those whose active parent is
	 * not this node to the end and returns the first one.
	 */
	public SceneNode findActiveAncestor() {
		// Nodes whose active parent is not this node are swapped toward the end. Example: [a(x),
		// b(this), c(x)] becomes [b, a, c], and b is returned. If no node belongs to this node,
		// some other collected node is returned.
		ObjectBlockList dpaa = scratchList2;
		collectSafeChildren(dpaa);
		int count = dpaa.size();
		if (count > 0) {
			count --;
			int shift = 0;
			for (int i = count; i >= 0; i --) {
				SceneNode test = (SceneNode) dpaa.get(i);
				SceneNode parent = test.getActiveParent();
				if (parent != this) {
					int index = count - shift;
					if (index != i)
						dpaa.swap(i, index);
					shift ++;
				}
			}
			return (SceneNode) dpaa.firstElement();
		}
		return null;
	}

	public void setDefaultFlags(int value) {
		// Only bits inside the 31743 mask are cleared, so bits outside it survive.
		clearAt(1, 31743);
		setAt(1, value);
	}

	@Override
	public Object copy() {
		return new SceneNode(this);
	}

	/**
	 * Renders this node into the hit buffer.
	 */
	protected void renderWith(QueuedEvent event, Ray3D pass, SortedSampleBuffer ph) {
		drawNode(event, this, pass, ph);
	}

	/**
	 * @return Returns the userData.
	 */
	@Override
	public final Object getUserData() {
		return this.userData;
	}

	public final int getSlotX() {
		return this.slotX;
	}

	/**
	 * Returns this node if it is a pointer node, else the nearest ancestor
	 * that keeps a child selection list.
	 */
	public final SceneNode getActiveParent() {
		// A pointer node is its own active parent, which ends the search.
		if (this instanceof PointerNode)
			return this;
		for (SceneNode parent = (SceneNode) this.parent;
				parent != null; parent = (SceneNode) parent.parent) {
			if (parent.hasChildren())
				return parent;
		}
		return null;
	}
}
