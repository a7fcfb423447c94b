/*
 * Lets the user select, move, scale, rotate, reorder, copy and paste the nodes of an edited scene,
 * with subclasses supplying node creation, rotation, replacement and command actions. Switching to
 * mode 2 in onModeChanged adds input mode flag 2, shows the tracked handles, attaches the editor
 * to the edited scene and caches the scene's entities in sceneEntities; mode 0 closes extra layers
 * and undoes these steps. Pointer input reaches the editor through the drag controller: onPressed
 * runs a one-shot tool, handle and onEvent process queued pointer events, and finishDrag,
 * onPosition and updateDragRect drive the selection rectangle. Handle presses reach shouldDismiss,
 * which switches on the handle id and otherwise opens a widget registered under that id. Queries
 * share one buffer (nodeBuffer), so each query result holds only until the next query.
 */
package app.ui;

import app.scene.ContainerScene;
import app.scene.GameWorldScene;
import app.scene.MenuScreen;

import app.pool.ItemHandler;
import app.pool.PooledItem;

import app.input.Pointer;
import app.input.PositionListener;
import app.input.QueuedEvent;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.request.GameLevel;

import game.render.RenderUtil;

import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.scene5.SpriteDrawProps;
import app.scene5.SceneLayerBase;

import app.gesture.InteractionListener;

import app.geom3d.BoundingBox2;
import app.geom3d.Shape;

import java.util.Hashtable;

import ads.sort.CloneUtil;
import ads.sort.Filter;
import ads.sort.FilteredSink;

import ads.config.AppScreen;

import app.listeners.ApplyTarget;

import ads.trajectory.GameState;

import ads.util.IntBlockList;
import ads.util.ObjectBlockList;

import app.format.FormatPart;

import app.pair.KeyValueHolder;

import ads.collections.ChangeListener;
import ads.collections.IntPairSet;
import ads.collections.PairArrayFactory;
import ads.collections.PairSupport;

import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.UiScene;

public abstract class AbstractSceneEditor extends ContainerScene implements ItemHandler,
		InteractionListener, PositionListener, ChangeListener
{
	/**
	 * Pairs of (kind, id): the static block pairs kind 508 with each id from 101 to 118, and the
	 * constructor passes the set to setSlotBuffer for slot 0.
	 */
	private static final IntPairSet TRACKED_TYPES;

	/**
	 * Scratch array for the four corners that copyMatrixToBuffer sends through
	 * Pointer.transformCoords; being static, every editor instance shares it.
	 */
	private static final float[] colorBuffer = new float[4];

	/**
	 * Anchor corner of the selection rectangle; finishDrag sets it to Float.MAX_VALUE to mean no
	 * anchor, and the next updateDragRect call then stores the current point here.
	 */
	private float dragStartX;
	private float dragStartY;
	/** Number of layers visible when the editor was entered. */
	private int baseChildCount;
	/** Tool applied to the node of the next press event. */
	private ItemVisitor activeTool;
	/**
	 * Only nextUniqueName increments this counter and nothing resets it, so generated names keep
	 * rising for the editor's lifetime.
	 */
	private int uniqueNameCounter;
	private String clipboardKey;
	/**
	 * True only while input mode flag 2 was added by this editor, so leaving edit mode removes the
	 * flag only if this editor added it.
	 */
	private boolean tempModeSet;
	/** Associated edited scene. */
	private SceneEntity editedScene;
	private DragController gizmoHandler;
	private ads.loader.WidgetGroup highlightNode;
	/**
	 * Created with createHandle, so unlike the other handles it is not tracked and stays outside
	 * the highlight group; attachHeader and finishExit activate it and onBeforeOpen enables it.
	 */
	private ListItemWidget translateHandle;
	/**
	 * The handle fields are assigned in attachHeader; every one except translateHandle is also
	 * added to selectedNodes.
	 */
	private ListItemWidget copyHandle;
	private ListItemWidget pasteHandle;
	private ListItemWidget deleteHandle;
	private ListItemWidget groupHandle;
	private ListItemWidget alignHandle;
	private ListItemWidget lockHandle;
	private ListItemWidget rotateRightHandle;
	private ListItemWidget rotateLeftHandle;
	private ListItemWidget scaleDownHandle;
	private ListItemWidget hideHandle;
	private ListItemWidget scaleUpHandle;
	private ListItemWidget flipHandle;
	private ListItemWidget mirrorHandle;
	private ListItemWidget resetHandle;
	/**
	 * Created anew on each onEnter2 through createDefaultMenu.
	 */
	private AxisPanel defaultMenu;
	/** Optional data delivered with the pending command. */
	private Object pendingData;
	/** Name of the node the pending command is applied to. */
	private String pendingKey;
	private boolean selectionEnabled = true;
	/**
	 * Filled by buildSceneEntities when a scene is attached or detached; findNodeByName,
	 * renderSelectionHighlights and refreshAllNodes read it.
	 */
	private ObjectBlockList sceneEntities = new ObjectBlockList(16);
	/**
	 * Holds the tracked handle widgets added by createTrackedHandle, not scene nodes;
	 * updateHighlight moves them into or out of highlightNode as one block.
	 */
	private ObjectBlockList selectedNodes = new ObjectBlockList(5, 5);
	/**
	 * Maps an Integer id to the GameScene registered under it; shouldDismiss falls back to it for
	 * kind-508 sources that no case handles.
	 */
	private final Hashtable widgetsByType = new Hashtable();
	/**
	 * Each code field is the s argument that createHandleNode sets with setMode3 on a handle's
	 * group.
	 */
	private int translateCode = 69;
	/**
	 * -1 means no pending command; setPendingCommand and codeChanged set it, and handle runs it on
	 * a tap that hits no node.
	 */
	private int pendingCommand = -1;
	private int pendingArg = -1;
	private int rotateCode = 8;
	private int copyCode = 67;
	private int pasteCode = 86;
	private int deleteCode = 83;
	private int scaleCode = 70;
	private int rotateAngleCode = 44;
	private int snapCode = 46;
	private int alignCode = 82;
	private VecF3D tmpVector = new VecF3D();
	private BoundingBox2 dragTransform = new BoundingBox2();
	/**
	 * Starts at -1, so the first step press in shouldDismiss computes stepIndex + 1 = 0.
	 */
	private int stepIndex = -1;
	private int editMode = 2;
	private int activeIndex = 0;
	/**
	 * Reused by every queryNodes call, so a returned list is overwritten by the next query;
	 * callers must finish iterating before querying again.
	 */
	private final ObjectBlockList nodeBuffer = new ObjectBlockList(8, 16);
	private final float[] tmpAngles = new float[4];
	/**
	 * Holds the clipboard: case 103 of shouldDismiss stores it under
	 * "SENTITIES_AND_PARENT_INDICES" and case 104 reads it back.
	 */
	private KeyValueHolder propertyBag;

	static
	{
		// Flat array read two ints at a time, giving 18 pairs.
		TRACKED_TYPES = new IntPairSet(new int[] { 508, 101, 508, 102, 508, 103, 508, 104, 508, 105, 508, 106,
				508, 107, 508, 108, 508, 109, 508, 110, 508, 111, 508, 112, 508, 113, 508, 114, 508, 115, 508, 116,
				508, 117, 508, 118 });
	}

	public AbstractSceneEditor(MenuScreen factory, int menuCount, int widgetCount,
			ItemRef parentRef, KeyValueHolder propertyBag)
	{
		super(factory, menuCount, widgetCount, parentRef);
		this.propertyBag = propertyBag;
		setAt(3, 4);
		// initInputState and initPanels must run before initOverlays, which adds the nodes they
		// create as owned children.
		initInputState();
		initPanels();
		initOverlays();
		setSlotBuffer(0, TRACKED_TYPES);
	}

	/**
	 * Creates the drag controller that carries the editor's pointer input: the UI factory's
	 * primary input layer (kind 514). It pans and zooms the camera, drives the selection
	 * rectangle through onPosition while a drag is started, and hands its pointer items to this
	 * editor (handle).
	 */
	protected void initInputState()
	{
		gizmoHandler = (DragController) getSceneContext().newObject(514);
		// Registers this editor as the item handler, so the controller's pointer items reach
		// handle(PooledItem).
		gizmoHandler.setHandler(this);
	}

	/**
	 * Creates the button group (kind 509) that shows the tracked command handles while nodes are
	 * selected (updateHighlight).
	 */
	protected void initPanels()
	{
		highlightNode = (ads.loader.WidgetGroup) getSceneContext().newObjectOfSubtype(509, 0);
	}

	/**
	 * Creates the selection rectangle as the editor's first owned node (getChild3(0)), hidden
	 * until finishDrag starts a drag, and owns the handle group and the drag controller after it.
	 * attachHeader puts them on the overlay, where the drag controller's group joins the scene's
	 * pointer tree; as owned nodes they leave it again when the editor is deactivated.
	 */
	protected void initOverlays()
	{
		ads.item.BorderShape selectionBorder = getSceneContext().getRect();
		selectionBorder.setEnabled(false);
		// The adding order fixes the owned child indices: 0 is the border that updateDragRect,
		// finishDrag and isFirstSelected read through getChild3(0), 1 the handle group and 2 the
		// drag controller; attachHeader moves exactly these three.
		addChildNode(selectionBorder);
		addChildNode(highlightNode);
		addChildNode(gizmoHandler);
	}

	/**
	 * Returns the pointer group of the drag controller. While the editor is entered the scene's
	 * pointer root sends its pointer events there.
	 */
	protected final app.gesture.SceneNode getInputNode()
	{
		return gizmoHandler.getGroup();
	}

	/**
	 * Returns the engine's input manager, which holds the input modes in force; the editor adds
	 * mode 2 while it edits.
	 */
	protected final app.input.InputManager getInputContext()
	{
		return getSceneSession().getInputManager();
	}

	/**
	 * Activates the children of all given nodes which belong to a group.
	 */
	private void activateNodeChildren(ObjectBlockList runtimes)
	{
		int len = runtimes.size();
		for (int i = 0; i < len; i++)
		{
			SceneNode current = (SceneNode) (runtimes.elementAt(i));
			app.gesture.SceneNode group = current.getGroup();
			// Nodes without their own group use their parent's group.
			if (null == group)
			{
				group = current.getParent().getGroup();
			}
			if (null != group)
			{
				ObjectBlockList children = current.getChildren();
				// The children are passed, not the node itself; finishNodeUpdates activates those
				// carrying flag 65536 whose group is not already selected.
				finishNodeUpdates(children);
			}
		}
	}

	/**
	 * Passes the given state to the owner of the edited scene.
	 */
	private void applyOwnerState(int state)
	{
		SceneEntity scene = editedScene;
		// Does nothing when no scene is being edited or the scene has no owner scene.
		if (null != scene)
		{
			app.gesture.SceneNode worldRoot = scene.getOwnerScene();
			if (null != worldRoot)
			{
				worldRoot.setState(state);
			}
		}
	}

	/**
	 * Collects all nodes of the given type.
	 */
	private void collectNodesByType(ObjectBlockList source, ObjectBlockList target, int type)
	{
		int len = source.size();
		for (int i = 0; i < len; i++)
		{
			SceneNode current = (SceneNode) (source.elementAt(i));
			if (null == current)
			{
				continue;
			}
			String name = current.getName();
			// With the base lookupNodeType, which returns 0 for every name, type 0 collects every
			// named node and any other type collects none.
			if ((null != name) && (lookupNodeType(name) == type))
				target.add(current);
		}
	}

	protected final ObjectBlockList getSceneEntities()
	{
		// Returns the live cached list, which buildSceneEntities clears and refills.
		return sceneEntities;
	}

	/**
	 * Returns the number of steps the editor cycles through.
	 */
	protected int getBaseLevel()
	{
		// Used as the count in the step press of shouldDismiss, so with the base value of 1
		// stepIndex cycles over one value.
		return 1;
	}

	/**
	 * Returns the number of layers opened on top of the editor.
	 */
	protected final int getExtraCount()
	{
		// baseChildCount is captured in onBeforeOpen; for example 3 visible layers at opening and
		// 5 now give 2. updateEditorState enables the drag controller only when this is 0.
		return getRootHandler().getVisibleCount() - baseChildCount;
	}

	/**
	 * Gets the selected nodes of the edited scene.
	 */
	protected final ObjectBlockList getSelectedNodes(int index)
	{
		// Needs editedScene, which onPrepare sets.
		return queryNodes(editedScene.getOwnerScene(), index);
	}

	protected final ObjectBlockList queryNodes(app.gesture.SceneNode node,
			int index)
	{
		// The shared buffer is cleared first, filled from the scene, updated with the index and
		// deduplicated, so one node shows up once even if the scene reported it twice.
		nodeBuffer.clear();
		fillNodesFromScene(node, nodeBuffer);
		SceneNodes.updateAll(nodeBuffer, index);
		nodeBuffer.removeDuplicates();
		return nodeBuffer;
	}

	protected GameScene getTopWidget()
	{
		AppScreen layerHost = getRootHandler();
		// Null while no layer has been opened above the count seen at opening.
		if (layerHost.getVisibleCount() <= baseChildCount)
			return null;
		GameScene top = layerHost.getTopLayer();
		return top;
	}

	protected final String getClipboardKey()
	{
		return clipboardKey;
	}

	protected SceneNode pickChild(SceneNode current, SceneNode old, SceneNode child)
	{
		// Hook for subclasses; the base version keeps the child unchanged.
		return child;
	}

	protected float getRotateAngle()
	{
		// π/4 radians (45 degrees), used by the large rotation handles.
		return 0.7853982F;
	}

	protected float getSmallRotateAngle()
	{
		// π/90 radians (2 degrees), used by the small rotation handles.
		return 0.034906585F;
	}

	@Override
	public boolean onPressed(SceneNode runtimeSource, VecF3D position, Pointer pointer)
	{
		// The controller receives the pointer data on every press, whether or not a tool is
		// active.
		gizmoHandler.copyVelocity(pointer, position);
		boolean res;
		ItemVisitor tool = activeTool;
		if (null != tool)
		{
			tool.visit(runtimeSource);
			// The tool is cleared after one use, so each setActiveTool call affects only one
			// press; the press counts as handled only when a tool ran.
			setActiveTool(null);
			res = true;
		}
		else
		{
			res = false;
		}
		return res;
	}

	protected abstract void performAction(Pointer ptr, SceneNode editedNode,
			int command, int slot, Object data);

	protected void attachScene(SceneEntity scene, boolean attach)
	{
		// The scene's state is reset on both attach and detach.
		scene.resetState();
		// The scene lists its editors (addChild(Object)); the editor stays where it is in the tree.
		if (attach)
		{
			scene.addChild((Object) this);
		}
		else
		{
			scene.removeChild((Object) this);
		}
		// A GameLevel starts its level again on detach as well as on attach.
		if (scene instanceof GameLevel)
		{
			((GameLevel) scene).startLevel();
		}
		// The scene is brought up to date before its entities are collected.
		scene.evaluate(0);
		buildSceneEntities(scene);
		// Only on attach are the children of each cached entity prepared, giving removable ones a
		// group whose Interactive listener is this editor; detach does not clear those listeners.
		if (attach)
		{
			ObjectBlockList children = getSceneEntities();
			int len = children.size();
			for (int i = 0; i < len; i++)
			{
				app.scene5.SceneNode child1 = (app.scene5.SceneNode) (children.elementAt(i));
				ObjectBlockList subChildren = child1.getChildren();
				if (null != subChildren)
				{
					prepareNodes(subChildren);
				}
			}
		}
	}

	protected abstract void onNodeReplaced(SceneNode before, SceneNode after);

	public boolean isEditing()
	{
		// Mode 2 is the editing mode that onModeChanged sets up.
		return getMode() == 2;
	}

	protected void clearNodesOfType(int type)
	{
		ObjectBlockList runtimes = getSceneEntities();
		// Nodes whose name maps to the type are gathered and the children of those inside a group
		// are activated; nothing is taken out of the scene.
		ObjectBlockList list = new ObjectBlockList(0, runtimes.size());
		collectNodesByType(runtimes, list, type);
		if (list.size() > 0)
		{
			activateNodeChildren(list);
		}
	}

	protected boolean isRemovable(SceneNode source)
	{
		// Flag 65536 is the same test finishNodeUpdates uses before activating a node's group.
		return source.containsAny(65536);
	}

	protected final void fillNodesFromScene(app.gesture.SceneNode link,
			ObjectBlockList runtimes)
	{
		// handle calls countChildrenIn with a null list to get only the count.
		editedScene.countChildrenIn(link, runtimes);
	}

	protected boolean acceptsNode(tile.Tile tile)
	{
		// Hook for addFilteredNodes; the base version accepts every tile.
		return true;
	}

	protected void finishNodeUpdates(ObjectBlockList runtimes)
	{
		// The loop stops after getElementCount non-null entries, not after size slots, so null
		// holes are skipped; for [a, null, b] with a count of 2, i visits 0, 1 and 2.
		int len = runtimes.getElementCount();
		int count = 0;
		for (int i = 0; count < len; i++)
		{
			SceneNode node = (SceneNode) (runtimes.elementAt(i));
			if (null == node)
				continue;
			count++;
			if (node.containsAny(65536))
			{
				app.gesture.SceneNode link = node.getGroup();
				if (null != link)
				{
					if (!link.isSelected())
					{
						link.activate();
					}
				}
			}
		}
	}

	protected boolean isFirstSelected()
	{
		// Child 0 is the selection border, so this tests flag 1024 on the border, not on a scene
		// node.
		return getChild3(0).containsAny(1024);
	}

	protected void refreshAllNodes()
	{
		activateNodeChildren(getSceneEntities());
	}

	protected boolean isAllowedCommand(int type, int level)
	{
		// Returns false by default, so applyWrap keeps its type bits and never rotates unless a
		// subclass overrides this.
		return false;
	}

	@Override
	public void onMoved(SceneNode source, VecF3D position, VecF3D scale, boolean grow)
	{
		// Every node of query 2 except the source is scaled by the handle's drag, turned into each
		// node's frame.
		ObjectBlockList list = queryNodes(source.getGroup().getSceneRoot(), 2);
		int len = list.size();
		app.geom3d.Vector3 factor = app.geom3d.Vector3.obtain();
		app.transform.Transform transform = source.getTransformSynced();
		app.transform.Transform local = transform.obtainScratch(1);
		VecF3D offset = VecF3D.getTemp();
		VecF3D axis = VecF3D.getTemp();
		for (int i = 0; i < len; i++)
		{
			SceneNode node = (SceneNode) (list.elementAt(i));
			if (node != source)
			{
				source.computeTransformTo(node, local);
				offset.set(position);
				local.transformVector(offset, 1);
				local.getRowVector4(tmpAngles);
				// snap the rotation to the nearest quarter turn
				float angle = (float) Math.floor((tmpAngles[0] + 0.7853982F) / 1.5707964F) * 1.5707964F;
				axis.set(scale);
				axis.setRotatedZ(axis, angle);
				axis.absLocal();
				// A shrinking drag negates the absolute axis, so the factor becomes 1 - |axis|
				// instead of 1 + |axis|; for x = 0.1 the scale changes by 1.1 or 0.9.
				if (!grow)
				{
					axis.negate();
				}
				node.getTransformSynced().getScale(factor);
				factor.multiply(axis.x + 1.0F, axis.y + 1.0F, axis.z + 1.0F);
				SceneNodes.setFlagsRecursive(node, 2, 1);
				node.getTransformSynced().setScale3(factor.x, factor.y, factor.z);
				// The node is moved by the offset times -axis, so its position shifts in step with
				// the scale change.
				offset.set(-offset.x * axis.x, -offset.y * axis.y, -offset.z * axis.z);
				node.getTransformSynced().transformVector(offset, 0);
				node.getTransformSynced().translateByVec(1, offset);
			}
		}
		// Each scratch request must be matched: one obtainScratch(1) with releaseScratch(1), two
		// getTemp calls with popTemps(2).
		transform.releaseScratch(1);
		VecF3D.popTemps(2);
		app.geom3d.Vector3.clearPool();
	}

	@Override
	public void apply(ApplyTarget emitter, int property, int value)
	{
		super.apply(emitter, property, value);
		// Only a GameScene emitter reporting value 0 refreshes the editor state; every other apply
		// call just goes to super.
		if (!((emitter instanceof GameScene)) || (value != 0))
			return;
		onSelectionChanged();
	}

	/**
	 * Activates the nodes inside the given rectangle.
	 */
	protected void renderSelectionHighlights(BoundingBox2 dest)
	{
		// The camera view turns the screen rectangle into a shape, and only entities whose group
		// is locked have their children tested against it.
		Shape source = getEditedScene().getCameraView().buildTransform(dest);
		ObjectBlockList sceneEntities = getSceneEntities();
		int len = sceneEntities.size();
		for (int i = 0; i < len; i++)
		{
			SceneNode node = (SceneNode) (sceneEntities.elementAt(i));
			app.gesture.SceneNode link = node.getGroup();
			if (null == link)
			{
				link = node.getParent().getGroup();
			}
			if (null != link)
			{
				if (link.isLocked())
				{
					ObjectBlockList list = node.getChildren();
					collectSubtree(list, source);
				}
			}
		}
		// The shape is refreshed once after all entities are tested.
		source.refresh();
	}

	protected boolean handleSingleSelection(ObjectBlockList selected)
	{
		boolean res = true;
		int count = selected.size();
		// Only a selection of exactly one node is passed on; empty or multiple selections return
		// false.
		if (count == 1)
		{
			processSingleNode((SceneNode) (selected.firstElement()));
		}
		else
		{
			res = false;
		}
		return res;
	}

	protected void onSelectionChanged()
	{
		// Re-enables or disables the drag controller depending on whether extra layers are open.
		updateEditorState();
	}

	protected void collectSubtree(ObjectBlockList selected, Shape shape)
	{
		FilteredSink filter2 = new FilteredSink();
		Filter filter = new Filter()
		{
			@Override
			public boolean accepts(Object item)
			{
				if (item instanceof app.scene5.SceneNode)
				{
					app.gesture.SceneNode link = ((app.scene5.SceneNode) item).getGroup();
					if (link != null && link.containsAll(1049600))
					{
						return true;
					}
				}
				return false;
			}
		};
		ObjectBlockList collected = new ObjectBlockList(32);
		collected.clear();
		// The sink is pointed at collected before collectGeometry runs, so the range query fills
		// collected through the filter, which keeps only nodes whose group has all bits of
		// 1049600.
		filter2.collectInto(collected, filter);
		collectGeometry(selected, shape, filter2, 0);
		int len = collected.getElementCount();
		int count = 0;
		for (int i = 0; count < len; i++)
		{
			SceneNode node = (SceneNode) (collected.elementAt(i));
			if (null == node)
				continue;
			count++;
			app.gesture.SceneNode link = node.getGroup();
			if (null != link)
			{
				// Nodes with first() 2005 are never activated, even inside the rectangle.
				if (!link.isSelected() && node.first() != 2005)
				{
					link.activate();
				}
			}
		}
	}

	protected void onModeChanged2(int mode)
	{
		if (mode == 0)
		{
			// Only step 0 re-activates all entities; other steps leave the nodes as setStepIndex
			// left them after clearing the selection.
			refreshAllNodes();
		}
	}

	protected GameScene registerWidget(GameScene subMode, int type)
	{
		subMode.setNameHash(type);
		// A later registration for the same id replaces the earlier widget.
		widgetsByType.put(new Integer(type), subMode);
		return subMode;
	}

	protected void swapNodePairs(SceneNode[] source, SceneNode[] dummies,
			SceneNode[] newNodes, SceneNode[] existing)
	{
		// The arrays are indexed together up to source.length, so newNodes and existing must be at
		// least that long; a null replacement leaves that node in place.
		int count = source.length;
		for (int i = 0; i < count; i++)
		{
			SceneNode replacement = newNodes[i];
			if (null != replacement)
			{
				replaceNode(existing[i], replacement);
			}
		}
	}

	protected void updateDragRect(float x, float y)
	{
		ads.item.BorderShape border = (ads.item.BorderShape) (getChild3(0));
		// The first call after finishDrag anchors the rectangle at the current point, giving a
		// zero-sized box until the pointer moves.
		if (dragStartX == Float.MAX_VALUE)
		{
			dragStartX = x;
			dragStartY = y;
		}
		dragTransform.setFromCorners(dragStartX, dragStartY, x, y);
		/* render rect of dragging */
		SceneNode parent = border.getParent();
		app.transform.Transform mat = parent.getWorldTransform();
		app.transform.Transform mat2 = mat.obtainScratch(1);
		BoundingBox2 oBox = BoundingBox2.obtain();
		// The rectangle is in root scene coordinates and is mapped into the border parent's frame
		// before being drawn.
		getRootScene().computeTransformTo(parent, mat2);
		oBox.copyFrom(dragTransform);
		oBox.transform(mat2);
		RenderUtil.attachShape(border, oBox);
		BoundingBox2.clearPool();
		// Releases the scratch transform obtained above; it must match the obtainScratch(1) call.
		mat.releaseScratch(1);
	}

	protected void replaceNode(SceneNode node, SceneNode newRoot)
	{
		// The group is cleared before the subclass swaps nodes, and prepareNode then creates a
		// fresh one; the activate call needs that group, which only nodes accepted by isRemovable
		// get.
		newRoot.setGroup(null);
		onNodeReplaced(node, newRoot);
		prepareNode(newRoot);
		app.gesture.SceneNode link2 = newRoot.getGroup();
		link2.activate();
	}

	@Override
	public int acceptsAny(SceneNode item, int hint)
	{
		// A hint of 0 is always refused here; other hints go to super.
		if (hint == 0)
			return 0;
		return super.acceptsAny(item, hint);
	}

	/**
	 * Adds a node for each accepted item of the source list to the builder.
	 * 
	 * @param builder list builder to collect items
	 * @param source list to be filtered
	 */
	protected void addFilteredNodes(ListPanel builder, ObjectBlockList source,
			int kind, int type, float grossSize, Shape shape)
	{
		int len = source.size();
		for (int i = 0; i < len; i++)
		{
			tile.Tile item = (tile.Tile) (source.elementAt(i));
			if (!acceptsNode(item))
			{
				continue;
			}
			// Each accepted tile becomes a sprite node wrapped by wrapNode with the same kind,
			// type, size and shape.
			SceneNode e1 = createNodeWithFilter(kind, type, item, grossSize,
					shape);
			builder.appendChild(e1);
		}
	}

	protected void copyMatrixToBuffer(Pointer pointer, BoundingBox2 from,
			BoundingBox2 dest)
	{
		float[] c1 = colorBuffer;
		c1[0] = from.minX;
		c1[1] = from.minY;
		c1[2] = from.maxX;
		c1[3] = from.maxY;
		pointer.transformCoords(c1, 2, 1);
		// from and dest may be the same box, as in finishDrag, because the corners are copied into
		// the buffer before dest is written.
		dest.setBounds(c1[0], c1[1], c1[2], c1[3]);
	}

	protected void clearSceneSelection()
	{
		// Deactivating the owner scene drops every selected node at once.
		editedScene.getOwnerScene().deactivate();
	}

	/**
	 * Activates the widget if it is not currently entering or leaving.
	 */
	public boolean enterWidgetMode(GameScene newContent)
	{
		boolean res = false;
		// Widgets that are entering or leaving are refused, leaving the pending command and tool
		// untouched.
		if (!newContent.isTransitioning() && !newContent.isExiting())
		{
			clearPendingCommand();
			setActiveTool(null);
			newContent.attachTo(this);
			AppScreen screen = getRootHandler();
			// The widget is shown only when no layer change is pending; otherwise it is just
			// attached, yet the call still returns true.
			if (screen.getPendingCount() == 0)
			{
				screen.activate(newContent);
				onSelectionChanged();
			}
			res = true;
		}
		return res;
	}

	protected final ListItemWidget createHandle(int type, int key)
	{
		// Mode 1 and not tracked, so the handle stays outside the highlight group.
		return createHandleNode(type, key, 1);
	}

	protected abstract boolean applyRotation(app.scene5.SceneNode e, float value,
			VecF3D position);

	/**
	 * Creates an interactive node of the given type.
	 */
	protected ListItemWidget createHandleNode(int type, int s,
			int mode)
	{
		UiScene scene = getSceneContext();
		ListItemWidget info = scene.createListItem(type);
		// s becomes the group's mode3 value and mode its event type; the name hash is the type.
		info.getGroup().setMode3(s);
		info.getGroup().setEventType(mode);
		info.setNameHash(type);
		info.attachTo(this);
		info.start();
		return info;
	}

	public void setPendingCommand(int arg1, int arg2, Object data, String menuKey)
	{
		pendingCommand = arg1;
		pendingArg = arg2;
		pendingData = data;
		pendingKey = menuKey;
	}

	@Override
	protected void onEnter2()
	{
		super.onEnter2();
		// A fresh default menu is created, and through createWidget registered under 114, on every
		// entry.
		defaultMenu = createDefaultMenu();
	}

	protected final ListItemWidget createDefaultHandle(int type, int ss)
	{
		return createTrackedHandle(type, ss, 1);
	}

	protected final void clearPendingCommand()
	{
		setPendingCommand(-1, -1, null, null);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		UiScene ctx = getSceneContext();
		// Factory work queued before entry is flushed once the editor is entered.
		ctx.getFactory().flushPending();
	}

	/**
	 * Creates an interactive node and keeps it in the list of tracked handles.
	 */
	protected final ListItemWidget createTrackedHandle(int type, int s, int mode)
	{
		ListItemWidget info = createHandleNode(type, s, mode);
		// Tracked handles are shown and hidden together by updateHighlight.
		selectedNodes.add(info);
		return info;
	}

	protected void setActiveIndex(int index)
	{
		// The selection is cleared before the index changes.
		clearSceneSelection();
		activeIndex = index;
	}

	@Override
	public void onPosition(float x, float y)
	{
		// Reached only while finishDrag(true, ...) has made this editor the controller's handle.
		updateDragRect(x, y);
	}

	@Override
	public void handle(PooledItem item)
	{
		// Events outside editing mode are ignored.
		if (getMode() != 2)
			return;
		// The mask keeps only some indices: 256 passes because it is one of the mask's bits, while
		// 1024 is dropped.
		if ((item.index & 0x1bf0) == 0)
			return;
		Pointer pointer = ((QueuedEvent) item).getPointer();
		if (item.index == 256)
		{
			// Only a tap, where the pointer did not move, is handled.
			if (!pointer.isMoved())
			{
				app.gesture.SceneNode owner = editedScene.getOwnerScene();
				int len = editedScene.countChildrenIn(owner, null);
				// A tap while the owner scene reports nodes clears them; a tap with nothing
				// reported runs the pending command instead.
				if (len > 0)
				{
					clearSceneSelection();
				}
				else
				{
					int command = pendingCommand;
					if ((command != -1) && (command != -1))
					{
						// pendingKey may be null, as codeChanged always sets, and findNodeByName then
						// receives null.
						performAction(pointer, findNodeByName(pendingKey), pendingCommand, pendingArg, pendingData);
						// The payload marks the event as handled by this editor.
						item.setPayload(this);
					}
				}
			}
		}
	}

	/**
	 * Creates a list widget with a single label.
	 */
	public ListPanel createItemWithLabel(int blockHeight, float widthScale,
			String label, FormatPart texts, int y)
	{
		ListPanel builder = createItem(blockHeight, widthScale, label == null ? null
				: new String[] { label }, texts, y);
		// A null label gives a list with no items, and no index is selected; the base
		// lookupNodeType selects index 0.
		if (label != null)
		{
			builder.setSelectedIndex(lookupNodeType(label));
		}
		return builder;
	}

	protected final String nextUniqueName()
	{
		SceneEntity rs = getEditedScene();
		String name;
		do
		{
			// Names are "#" plus the counter, for example with the counter at 3 and "#3" taken,
			// "#4" is returned and the counter ends at 5.
			name = "#" + Integer.toString(uniqueNameCounter++);
		}
		while (null != SceneNodes.findByName(rs, 2, name));
		return name;
	}

	protected void setSelectionEnabled(boolean selectionEnabled)
	{
		this.selectionEnabled = selectionEnabled;
	}

	public GameScene createWidget(int builderType, int menuKey, int key)
	{
		GameScene widget = getSceneContext().createWidget(builderType, menuKey, new ViewContext(this));
		widget.setAt(2, 16);
		widget.setAt(3, 192);
		// A widget created with key 589505315 is not registered, so shouldDismiss cannot reach it.
		if (key != 589505315)
		{
			registerWidget(widget, key);
		}
		((ContainerScene) widget).applyOverlayBBoxKeys("sceneOverlayBBoxEditor", "sceneOverlayBBoxCoverageEditor");
		return widget;
	}

	/**
	 * Adds the tracked handles to the highlight group or removes them from it.
	 */
	protected void updateHighlight(boolean selected)
	{
		app.scene5.SceneNode group = highlightNode;
		if (null != group)
		{
			if (selected)
			{
				// Only the first tracked handle is tested as a stand for the whole block, so at
				// least one tracked handle must exist, which attachHeader ensures.
				if (!group.containsChild((app.scene5.SceneNode) (selectedNodes.elementAt(0))))
				{
					highlightNode.addAll(selectedNodes);
				}
			}
			else
			{
				if (group.containsChild((app.scene5.SceneNode) (selectedNodes.elementAt(0))))
				{
					highlightNode.removeAll(selectedNodes);
				}
			}
		}
	}

	/**
	 * Creates a list widget for selecting one of the given items.
	 * 
	 * @param items strings of items to be selected
	 */
	public ListPanel createItemWithLabel(int type, float scale, String items[],
			FormatPart paint, int y, boolean unused)
	{
		return createItem(type, scale, items, paint, y);
	}

	/**
	 * Sets the edited scene.
	 */
	protected void setEditedScene(SceneEntity editedScene)
	{
		this.editedScene = editedScene;
	}

	/**
	 * Creates a list widget for selecting one of the given items.
	 * 
	 * @param items strings of items to be selected
	 */
	public ListPanel createItem(int type, float scale, String items[],
			FormatPart paint, int y)
	{
		// The type argument becomes the menu key and y the registration key; for example
		// createDefaultMenu's createWidget(576, 0, 114) is registered under 114, which the switch
		// in shouldDismiss has no case for.
		ListPanel subwidget = (ListPanel) createWidget(575, type, y);
		subwidget.attachTo(this);
		subwidget.setLabels(items);
		subwidget.setScale(scale);
		subwidget.applyTitlePaint(paint);
		subwidget.updateIfNeeded();
		return subwidget;
	}

	protected final void setStepIndex(int stepIndex)
	{
		this.stepIndex = stepIndex;
		// Changing the step clears the selection before onModeChanged2 sees the new value.
		clearSceneSelection();
		onModeChanged2(this.stepIndex);
	}

	protected AxisPanel createDefaultMenu()
	{
		return (AxisPanel) createWidget(576, 0, 114);
	}

	protected void switchWidget(GameScene widget)
	{
		GameScene current = getTopWidget();
		// The current top layer is closed first, unless it is a ChangeListener and the new widget
		// is a ListPanel. In that case the list opens on top of it.
		if ((null != current) && (!(current instanceof ChangeListener) || !((widget instanceof ListPanel))))
		{
			if (!current.isFinishing())
			{
				current.refreshScene();
				current.updateState();
			}
		}
		// The same widget is not entered twice.
		if (current != widget)
		{
			enterWidgetMode(widget);
		}
	}

	@Override
	protected void finishExit()
	{
		updateEditorState();
		// Undoes the target node that onBeforeOpen set on the input node's scene root.
		getInputNode().getSceneRoot().resetTargetNode();
		// The untracked translate handle is active again when the editor next opens.
		translateHandle.activate();
		super.finishExit();
	}

	/**
	 * Creates the command handles of the editor.
	 */
	@Override
	protected void attachHeader(app.scene5.SceneNode overlayed)
	{
		super.attachHeader(overlayed);
		// The owned nodes go after the overlay's own slots (the title node has room for the extra
		// node only), so setChildAt appends them.
		for (int i = 0; i < 3; i++)
		{
			overlayed.setChildAt(overlayed.getChildrenCount2(), getChild3(i));
		}
		// Handles 108 and 110 use mode 4; the others use mode 1.
		translateHandle = createHandle(101, translateCode);
		translateHandle.activate();
		copyHandle = createDefaultHandle(102, rotateCode);
		pasteHandle = createDefaultHandle(103, copyCode);
		deleteHandle = createDefaultHandle(104, pasteCode);
		groupHandle = createDefaultHandle(115, Integer.MIN_VALUE);
		alignHandle = createDefaultHandle(105, deleteCode);
		lockHandle = createDefaultHandle(106, Integer.MIN_VALUE);
		hideHandle = createDefaultHandle(107, Integer.MIN_VALUE);
		rotateLeftHandle = createTrackedHandle(108, snapCode, 4);
		rotateRightHandle = createTrackedHandle(110, rotateAngleCode, 4);
		scaleDownHandle = createDefaultHandle(109, alignCode);
		scaleUpHandle = createDefaultHandle(111, scaleCode);
		flipHandle = createDefaultHandle(112, Integer.MIN_VALUE);
		mirrorHandle = createDefaultHandle(113, Integer.MIN_VALUE);
		resetHandle = createDefaultHandle(114, Integer.MIN_VALUE);
	}

	protected final SceneNode createNodeWithFilter(int dest, int method,
			tile.Tile t, float grossSize, Shape buffer)
	{
		SpriteDrawProps sd = createNodeSource(t, buffer);
		// The sprite properties come from the subclass and the node is resolved on the scene
		// layer, then wrapped with type 3.
		return wrapNode(getLayer().resolveSpriteWith(dest, method, sd),
				grossSize);
	}

	protected void setClipboardKey(String selectionKey)
	{
		this.clipboardKey = selectionKey;
	}

	public final SceneNode wrapNode(SceneNode target, float scale)
	{
		return applyWrap(target, scale, 3);
	}

	/**
	 * Sets the tool applied on the next press event.
	 */
	public void setActiveTool(ItemVisitor activeTool)
	{
		this.activeTool = activeTool;
	}

	/**
	 * Wraps a sprite node within a drawing element.
	 */
	public SceneNode applyWrap(SceneNode source, float scale, int type)
	{
		UiScene scene = getSceneContext();
		// When the command is allowed, bit 2 is cleared from the type, so 3 becomes 1, and the
		// node is later rotated by -π/2.
		boolean bool = isAllowedCommand(source.first(), source.getId());
		scene.renderElementScaled(source, scale, bool ? type & ~2 : type);
		// The returned node is a kind-87 widget wrapping the source, not the source itself.
		ListItemWidget result = createEffectInternal(87, ItemData.fromValue(source));
		if (bool)
		{
			source.getTransformSynced().rotateEuler(1, 0.0F, -1.5707964F, 0.0F);
		}
		return result;
	}

	/**
	 * Starts or ends drawing the selection rectangle; on end the nodes inside it are activated.
	 */
	protected void finishDrag(boolean drawing, Pointer pointer)
	{
		ads.item.BorderShape selectionBorder = (ads.item.BorderShape) (getChild3(0));
		if (!drawing)
		{
			// Starting a drag (shouldDismiss passes a null pointer) or an empty rectangle skips
			// selection; otherwise the rectangle is mapped through the pointer and the nodes
			// inside it are activated.
			if (pointer != null && !dragTransform.isZero())
			{
				BoundingBox2 buffer = BoundingBox2.obtainCopy(dragTransform);
				copyMatrixToBuffer(pointer, buffer, buffer);
				renderSelectionHighlights(buffer);
				BoundingBox2.clearPool();
			}
			gizmoHandler.setHandle(null);
		}
		else
		{
			// While drawing, the controller forwards positions to onPosition, which grows the
			// rectangle.
			gizmoHandler.setHandle(this);
		}
		RenderUtil.setRect(selectionBorder, 0.0F, 0.0F, 1.0F, 1.0F);
		selectionBorder.setEnabled(drawing);
		// Anchor and rectangle are reset at both start and end, so every drag begins fresh.
		dragStartX = Float.MAX_VALUE;
		dragStartY = Float.MAX_VALUE;
		dragTransform.setZero();
	}

	@Override
	protected void onBeforeOpen()
	{
		super.onBeforeOpen();
		// Pointer events of the scene root go to the drag controller's group until finishExit
		// resets it.
		getInputNode().getSceneRoot().setTargetNode(getInputNode());
		// Layers already visible now are not counted as extra by getExtraCount.
		baseChildCount = getRootHandler().getVisibleCount();
		translateHandle.setEnabled(true);
		updateEditorState();
	}

	/**
	 * Creates the sprite properties for the given tile.
	 */
	protected abstract SpriteDrawProps createNodeSource(tile.Tile t,
			app.geom3d.Shape buffer);

	protected void setSelectionMode(boolean state)
	{
		updateHighlight(state);
		// Tracked handles and drag-controller input are turned on and off together.
		getInputNode().setEnabled(state);
	}

	protected abstract boolean onNodeSelected(SceneNode node);

	protected abstract boolean processSingleNode(SceneNode runtime);

	protected final void prepareNode(SceneNode node)
	{
		if (isRemovable(node))
		{
			// Only removable nodes get a group, and only an Interactive group gets this editor as
			// listener.
			node.ensureGroup();
			app.gesture.SceneNode link = node.getGroup();
			if (link instanceof app.gesture.Interactive)
			{
				((app.gesture.Interactive) link).setListener(this);
			}
		}
	}

	protected void moveNodeBy(SceneNode node, VecF3D vector,
			SceneNode point)
	{
		// The base version ignores the reference node and translates along the node's own
		// transform.
		node.getTransformSynced().translateByVec(1, vector);
	}

	protected final void prepareNodes(ObjectBlockList children)
	{
		int len = children.getElementCount();
		int count = 0;
		// Same hole-skipping loop as finishNodeUpdates: it stops after getElementCount non-null
		// entries.
		for (int i = 0; count < len; i++)
		{
			SceneNode node = (SceneNode) (children.elementAt(i));
			if (null == node)
				continue;
			prepareNode(node);
			count += 1;
		}
	}

	public boolean confirmEdit()
	{
		boolean res;
		if (getEditedScene().isPersistent())
		{
			// The edited level is saved, then the editor is left (the level is rebuilt from it).
			getEditedScene().save();
			// Assumes the current layer is a GameWorldScene; a scene that is not persistent
			// returns false so shouldDismiss can try other handling.
			GameWorldScene owner = (GameWorldScene) getRootHandler().getCurrentLayer();
			owner.updateOverlayState();
			res = true;
		}
		else
		{
			res = false;
		}
		return res;
	}

	@Override
	public void onPrepare()
	{
		GameState state = (GameState) getSceneSettings().getCurrentPage();
		// The edited scene comes from the current page's level and is given to the drag controller
		// before super.onPrepare runs.
		setEditedScene(state.getCurrentLevel().getSession());
		gizmoHandler.setTarget(getEditedScene());
		super.onPrepare();
	}

	protected void collectGeometry(ObjectBlockList pool, Shape shape,
			FilteredSink filter, int type)
	{
		SceneNodes.selectInRange(shape, pool, filter, type);
	}

	protected void updateEditorState()
	{
		DragController dc = gizmoHandler;
		if (null != dc)
		{
			// The controller takes input only when no extra layer is open above the editor.
			dc.setEnabled3(getExtraCount() == 0);
		}
	}

	@Override
	public boolean onReleased(SceneNode runtimeSource, VecF3D position1,
			Pointer pointer)
	{
		// Releases feed the controller the same way presses do, but never count as handled.
		gizmoHandler.copyVelocity(pointer, position1);
		return false;
	}

	@Override
	protected boolean shouldDismiss(SceneNode source)
	{
		// Only presses the superclass did not handle are checked here.
		boolean result = super.shouldDismiss(source);
		if (!result)
		{
			int eventType = source.getId();
			switch (eventType)
			{
			case 101:
			{
				// Confirming saves a persistent scene; otherwise result stays false and the widget
				// fallback below is tried.
				result = confirmEdit();
			}
				break;
			case 102:
			{
				app.gesture.SceneNode root = getEditedScene().getOwnerScene().getSceneRoot();
				if (null != root)
				{
					// Each node of query 1 under the owner scene's root is handed to the subclass;
					// the press counts as handled even if none are found.
					ObjectBlockList copied = queryNodes(root, 1);
					int len = copied.size();
					for (int i = 0; i < len; i++)
					{
						onNodeSelected((SceneNode) (copied.elementAt(i)));
					}
					result = true;
				}
			}
				break;
			case 103:
			{
				ObjectBlockList list = getSelectedNodes(1);
				int count = list.size();
				if (count > 0)
				{
					SceneNode[] part1 = new SceneNode[count];
					SceneNode[] part2 = new SceneNode[count];
					list.copyTo(part1);
					// clone the selection into the clipboard
					CloneUtil.cloneAllItems(part1, part2);
					String[] parentNames = new String[count];
					for (int i = 0; i < count; i++)
					{
						parentNames[i] = part1[i].getParent().getName();
					}
					KeyValueHolder bag = getPropertyBag();
					Object value = new SelectionUpdater(part2, parentNames);
					bag.set("SENTITIES_AND_PARENT_INDICES", value);
					setClipboardKey(null);
					result = true;
				}
			}
				break;
			case 104:
			{
				KeyValueHolder bag = getPropertyBag();
				// Paste works only while the bag holds the copied selection; the current selection
				// is cleared before the copy is applied.
				if (bag.matchesKey("SENTITIES_AND_PARENT_INDICES"))
				{
					SelectionUpdater buffer = (SelectionUpdater) bag
							.getValue();
					editedScene.getOwnerScene().deactivate();
					buffer.applySelection(this);
					result = true;
				}
			}
				break;
			case 105:
			{
				// Starts the rectangle; a null pointer tells finishDrag not to select anything
				// yet.
				finishDrag(true, null);
				result = true;
			}
				break;
			case 106:
			{
				int count = getBaseLevel();
				// wrapInt keeps the next step within the count from getBaseLevel.
				setStepIndex(app.math.MathUtil.wrapInt(stepIndex + 1, 0, count));
				result = true;
			}
				break;
			case 107:
			case 108:
			case 109:
			case 110:
			{
				ObjectBlockList selected = getSelectedNodes(2);
				int size = selected.size();
				if (size > 0)
				{
					float value;
					// 107 gives +π/4, 108 +2 degrees, 109 -π/4 and 110 -2 degrees.
					switch (eventType)
					{
					case 107:
						value = getRotateAngle();
						break;
					case 108:
						value = getSmallRotateAngle();
						break;
					case 109:
						value = -getRotateAngle();
						break;
					default:
						value = -getSmallRotateAngle();
						break;
					}
					VecF3D pivot = VecF3D.getTemp();
					SceneNode ref = (SceneNode) (selected.elementAt(0));
					app.transform.Transform worldTransform = ref.getWorldTransform();
					// The pivot is the world position of the first selected node, and every
					// selected node turns around it.
					worldTransform.getTranslation(pivot);
					for (int i = 0; i < size; i++)
					{
						applyRotation((SceneNode) (selected.elementAt(i)),
								value, pivot);
					}
					// Matches the getTemp call above.
					VecF3D.popTemp();
					result = true;
				}
			}
				break;
			case 111:
			{
				ObjectBlockList selected = getSelectedNodes(2);
				// Only a single selected node is passed on; otherwise the press falls through to
				// the widget lookup.
				if (selected.size() == 1)
				{
					handleNodeInput((SceneNode) selected.elementAt(0));
					result = true;
				}
			}
				break;
			case 112:
			case 113:
			{
				ObjectBlockList list = getSelectedNodes(2);
				int len = list.size();
				if (len > 0)
				{
					ObjectBlockList validParents = new ObjectBlockList(1, 4);
					IntBlockList indices = new IntBlockList(1, 4);
					for (int i = 0; i < len; i++)
					{
						SceneNode current = (SceneNode) (list.elementAt(i));
						SceneNode parent = current.getParent();
						// Children of a parent with flag 32768 are not moved; a counter is kept
						// per remaining parent.
						if (!parent.containsAny(32768))
						{
							int index = validParents.indexOf(parent);
							if (index == -1)
							{
								validParents.add(parent);
								index = indices.size();
								indices.add(0);
							}
							// For the first selected child of a parent, b2 is 0, so with 112 it
							// moves to the front of that parent's list.
							int b2 = indices.getAt(index);
							// relocate selected element
							ObjectBlockList children = parent.getChildren();
							int b3 = children.indexOf(current);
							if (eventType == 112)
							{
								// move to the next slot at the start of the list
								if (b3 != b2)
								{
									children.relocate(b3, b2);
								}
							}
							else
							{
								// move to the end of the list
								int end = children.size() - 1;
								if (b3 != end)
								{
									children.relocate(b3, end);
								}
							}

							b2 += 1;
							indices.setAt(b2, index);
						}
						result = true;
					}
				}
			}
				break;
			case 115:
			{
				// Counts as handled even when the selection does not hold exactly one node.
				handleSingleSelection(getSelectedNodes(3));
				result = true;
			}
				break;
			default:
				break;
			}
			if (!result)
			{
				// Only kind-508 sources fall back to a registered widget of the same id.
				if (source.first() == 508)
				{
					GameScene newContent = getWidgetByType(eventType);
					if (null != newContent)
					{
						switchWidget(newContent);
						result = true;
					}
				}
			}
		}
		return result;
	}

	protected GameScene getWidgetByType(int type)
	{
		return (((GameScene) widgetsByType.get(new Integer(type))));
	}

	/**
	 * Caches all game elements active in current scene.
	 */
	protected void buildSceneEntities(SceneEntity scene)
	{
		// The temporary pool matches the cache's size and increment, and the cache is cleared only
		// after the query has filled the pool.
		ObjectBlockList pool = new ObjectBlockList(sceneEntities.size(),
				sceneEntities.getIncrement(), PairArrayFactory.getInstance());
		SceneNodes.runIndexQuery(scene, pool);
		sceneEntities.clear();
		PairSupport.collectMatches(pool, true, 13,
				-2, sceneEntities);
	}

	protected abstract boolean handleNodeInput(SceneNode target);

	protected final DragController getGizmoHandler()
	{
		return gizmoHandler;
	}

	@Override
	public void onEvent(PooledItem item)
	{
		if (item instanceof QueuedEvent)
		{
			QueuedEvent event = (QueuedEvent) item;
			Pointer pointer = event.getPointer();
			switch (item.index)
			{
			// A tap with a layer open on top closes that layer and drops the pending command, and
			// is marked handled.
			case 16:
			{
				GameScene top = getTopWidget();
				if (null != top)
				{
					if (!pointer.isMoved())
					{
						item.setPayload(this);
						pointer.markMoved();
						if (!top.isFinishing())
						{
							top.refreshScene();
							clearPendingCommand();
						}
					}
				}
			}
				break;
			case 32:
			{
				// Ends an active rectangle drag using this event's pointer.
				if (isFirstSelected())
				{
					finishDrag(false, event.getPointer());
					item.setPayload(this);
				}
			}
				break;
			case 64:
			{
				// The pointer writes its transform into the shared tmpVector.
				pointer.applyTransform(tmpVector);
			}
				break;
			}
		}
	}

	protected final KeyValueHolder getPropertyBag()
	{
		return propertyBag;
	}

	protected final int getActiveIndex()
	{
		return activeIndex;
	}

	@Override
	public void codeChanged(Object emitter, int updateType, int updateElement, Object arg)
	{
		// Commands from a change listener carry no node name, so handle passes null to
		// findNodeByName.
		setPendingCommand(updateType, updateElement, arg, null);
	}

	public int lookupNodeType(String code)
	{
		// Base mapping: every name is type 0.
		return 0;
	}

	protected final boolean isSelectionEnabled()
	{
		return selectionEnabled;
	}

	@Override
	public void onHovered(SceneNode source, VecF3D offset)
	{
		// Unlike onMoved, every node of query 2, the source included, is moved by the offset.
		ObjectBlockList list = queryNodes(source.getGroup().getSceneRoot(), 2);
		int len = list.size();
		for (int i = 0; i < len; i++)
		{
			moveNodeBy((SceneNode) (list.elementAt(i)), offset, source);
		}
	}

	public final int getEditMode()
	{
		return editMode;
	}

	public final SceneEntity getEditedScene()
	{
		return editedScene;
	}

	/**
	 * Returns the map layer that builds the nodes of the edited scene: the layer that owns it.
	 */
	public final ads.request.ShapeMapLayer getNodeFactory()
	{
		// Assumes the edited scene's context is a ShapeMapLayer.
		return (ads.request.ShapeMapLayer) getEditedScene().getGameContext();
	}

	public final SceneLayerBase getLayer()
	{
		return ((MenuScreen) getSceneContext()).getSceneStates();
	}

	@Override
	protected void onModeChanged(int previous, int mode)
	{
		super.onModeChanged(previous, mode);
		SceneEntity scene = getEditedScene();
		if (mode != 0)
		{
			if (mode == 2)
			{
				ads.util.IntBlockList flags = getInputContext().getModeFlags();
				// The flag is added only if absent, and tempModeSet records that this editor added
				// it.
				if (!flags.contains(2))
				{
					flags.add(2);
					tempModeSet = true;
				}
				setSelectionMode(true);
				if (scene != null)
				{
					applyOwnerState(2);
					attachScene(scene, true);
					setActiveIndex(0);
				}
			}
		}
		else
		{
			// close all layers opened on top of the editor; a new editor (mode -1) opened none
			while (previous != -1 && getExtraCount() > 0)
			{
				// Each updateState call must close the top layer, or this loop does not end.
				getTopWidget().updateState();
			}
			setSelectionMode(false);
			if (scene != null)
			{
				// The owner is told first, then the pending command and selection are cleared
				// before the scene is detached.
				applyOwnerState(0);
				clearPendingCommand();
				scene.getOwnerScene().deactivate();
				attachScene(scene, false);
			}
			if (tempModeSet)
			{
				getInputContext().getModeFlags().remove(2);
				tempModeSet = false;
			}
		}
	}

	protected final SceneNode findNodeByName(String name)
	{
		// Searches the cached entities, so names added after the last buildSceneEntities are not
		// found.
		return (SceneNode) app.resid.NamedLookup.findNamed(sceneEntities, name, 0);
	}
}
