/*
 * Builds the editor's lists of placeable items, called layers, and places newly created scene
 * nodes at the pointer. The constructor takes the level manager from the current page. onPrepare
 * then fills the layer fields through overridable factory methods, which build their lists from
 * the game model's auxiliary pair list or from a tile registry. onEnter2 creates the settings and
 * property widgets that the selection handlers switch into, so it must run before those handlers
 * fire. Subclasses set the block sizes, object scale and brush through protected setters, and the
 * factories read them back.
 */
package app.editor;

import app.effects.DecorTile;
import app.geom3d.Polygon2D;
import app.geom3d.BoundingBox;
import app.geom3d.Shape;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.input.Pointer;
import app.pair.KeyValueHolder;
import app.scene.MenuScreen;
import app.ui.AbstractSceneEditor;
import app.ui.ItemListPanel;
import app.ui.ListPanel;
import ads.collections.IntPairSet;
import ads.collections.LabeledPair;
import ads.collections.PairList;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.request.GameLevel;
import ads.request.GameLevel2;
import ads.request.LayerState;
import ads.request.LevelSetManager;
import ads.request.MapTile;
import ads.request.ShapeMapLayer;
import ads.sort.Filter;
import ads.trajectory.GameState;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.format.IntPart;
import app.format.LiteralPart;
import tile.Tile;
import tile.TileRegistry;

import com.nornetor.jmes.math.vec.VecF3D;

public abstract class BlockPanel extends AbstractSceneEditor {
	/**
	 * Read as consecutive int pairs, so this holds seven pairs. The constructor installs it as
	 * slot buffer 0.
	 */
	private static final IntPairSet defaultFilter = new IntPairSet(new int[] {
			508, 116, 508, 119, 508, 120, 508, 118, 508, 121, 508, 122,
			508, 123 });
	/**
	 * All four sizes start at 1 until a subclass calls a setter. blockWidth sizes the blocks
	 * layer, blockHeight sizes the sized layers, and objectScale sizes the object and tech layers.
	 */
	private float objectScale = 1;
	private float blockWidth = 1;
	private float blockHeight = 1;
	private float blockDepth = 1;
	/**
	 * Read once in the constructor, so it always refers to that manager even if the page later
	 * changes.
	 */
	private final LevelSetManager modelHolder;
	/**
	 * Stays null until setBrush is called. When selection is enabled, getAdjustedTint casts it to
	 * BoundingBox, so the brush must be one then.
	 */
	private Shape tint;
	/**
	 * Created in onEnter2. While it is null, handleSingleSelection only reports what the
	 * superclass returned.
	 */
	private SettingsPanel pendingAction;
	private ItemListPanel primaryLayer;
	private ListPanel baseLayer;
	private ListPanel frameLayer;
	private ListPanel sideLayer;
	private ListPanel topLayer;
	private ListPanel bottomLayer;
	private ListPanel overlayLayer;
	/**
	 * Created in onEnter2 and dereferenced without a null check in processSingleNode, so onEnter2
	 * must run first.
	 */
	private PropertyPanel rebuildAction;
	private ListItemWidget pinSlotA;
	private ListItemWidget pinSlotB;
	private ListItemWidget pinSlotC;
	private ListItemWidget pinSlotD;
	private ListItemWidget pinSlotE;
	private ListItemWidget pinSlotF;
	private ListItemWidget pinSlotG;
	/**
	 * Three pairs, each with -2 as its second value. Subclasses read it through getHiddenFilter.
	 */
	private final IntPairSet hiddenFilter = new IntPairSet(new int[] {
			2008, -2, 2009, -2, 2010, -2 });

	public BlockPanel(MenuScreen menuScreen, int flags, int arg1,
			ItemRef itemRef, KeyValueHolder keyValueHolder) {
		super(menuScreen, flags, arg1, itemRef, keyValueHolder);
		// The current page must be a GameState, and its current level a LevelSetManager, or this
		// cast throws ClassCastException.
		this.modelHolder = (LevelSetManager) ((GameState) menuScreen
				.getContext().getController().getCurrentPage()).getCurrentLevel();
		setSlotBuffer(0, defaultFilter);
	}

	protected abstract ListPanel createPrimaryLayer();

	/**
	 * Scans every auxiliary pair and keeps the ones the flag test below accepts. The set is
	 * presized to the pair count, so it never needs to grow.
	 */
	protected ListPanel createObjectsLayer(IntPairSet filter, String name) {
		PairList model = this.getGameModel().getAuxiliary();
		int pairCount = model.size();
		IntPairSet pairs = new IntPairSet(pairCount, 0);
		for (int i = 0; i < pairCount; i++) {
			MapTile entry = (MapTile) model.get(i);
			int a = entry.first();
			int b = entry.second();
			// An entry is kept when it has bit 0x10000 at position 1, lacks bit 8, and is not
			// already in the filter. A null filter excludes nothing. For example, with
			// defaultFilter the pair (508, 116) is dropped even if its flags match.
			if (entry.containsAnyAt(1, 0x10000) && !entry.containsAny(8)
					&& (filter == null || !filter.contains(a, b))) {
				// a second value of -2 is listed as 0
				if (b == -2) {
					b = 0;
				}
				pairs.add(a, b);
			}
		}
		return this.createLayerFromFilter(pairs, this.getObjectScale(), name,
				new LiteralPart("Objects"), 119);
	}

	protected abstract ListPanel createSecondaryLayer();

	/**
	 * Returns null when the model has no sky qualifiers. Otherwise the registry is searched with
	 * the name and those qualifiers, and matches are added under the single colour pair (filterA,
	 * filterB) using the current brush.
	 */
	protected ListPanel createTechLayer(TileRegistry tileRegistry, String name,
			String packInfo, int filterA, int filterB) {
		String[] packInfoArray = this.getGameModel().getSkyQualifiers();
		ReplacementPanel layer;
		if (packInfoArray != null) {
			// Kind 1 must produce a ReplacementPanel, because setColorFilter exists only on that
			// type.
			layer = (ReplacementPanel) this.createItemWithLabel(1,
					this.getObjectScale(), packInfo, new IntPart(
							this.getSceneContext().getStringTable(), 123), 123);
			ObjectBlockList items = tileRegistry.findMatching(0, 4, name,
					packInfoArray, true);
			IntPairSet colorFilter = new IntPairSet(new int[] { filterA,
					filterB });
			layer.setColorFilter(colorFilter);
			this.addFilteredNodes(layer, items, filterA, filterB,
					this.getObjectScale(), this.getBrush());
		} else {
			layer = null;
		}
		return layer;
	}

	/**
	 * The default returns null, which onPrepare stores in baseLayer. Subclasses override this to
	 * supply an extra layer.
	 */
	protected ListPanel createExtraLayer() {
		return null;
	}

	protected final ListPanel createTechObjectsLayer(IntPairSet filter) {
		return this.createLayerFromFilter(filter, this.getObjectScale(),
				"Tech", new LiteralPart("Tech Objects"), 118);
	}

	/**
	 * The default copies the pointer position unchanged. vecOut is the temporary vector borrowed
	 * in performAction and must not be kept.
	 */
	protected void adjustOffset(SceneNode parent, VecF3D vecIn,
			SceneNode child, VecF3D vecOut) {
		vecOut.set(vecIn);
	}

	public final float getBlockWidth() {
		return this.blockWidth;
	}

	public final float getBlockDepth() {
		return this.blockDepth;
	}

	public final float getBlockHeight() {
		return this.blockHeight;
	}

	@Override
	protected void performAction(Pointer pointer, SceneNode parent, int id,
			int typeFlag, Object dragData) {
		ShapeMapLayer model = this.getGameModel();
		SceneNode item;
		// Drag data that is non-null and not a LayerState builds a new object. Null data or a
		// LayerState resolves a sprite instead, with a possibly null state.
		if (dragData != null && !(dragData instanceof LayerState)) {
			item = (SceneNode) model.newObjectWith(id, typeFlag, dragData);
		} else {
			LayerState state = (LayerState) dragData;
			item = model.resolveSpriteWith(id, typeFlag, state);
		}
		if (item != null) {
			// A one-element list lets SceneNodes.updateAll and the loop below treat the created
			// node like any batch.
			ObjectBlockList nodes = new ObjectBlockList(1, 8);
			nodes.add(item);
			SceneNodes.updateAll(nodes, 0);

			// place every created node at the pointer position
			VecF3D posIn = this.getGizmoHandler().getPointVelocity(pointer);
			// This temporary must be released by popTemp, and it is, because both calls sit inside
			// the same null check.
			VecF3D posOut = VecF3D.getTemp();
			for (int i = nodes.size() - 1; i >= 0; i--) {
				SceneNode readyPart = (SceneNode) nodes.get(i);
				this.adjustOffset(parent, posIn, readyPart, posOut);
				readyPart.getTransformSynced().setTranslationVec(posOut);
				// Attaches the node under parent before prepareNode runs. Group activation comes
				// last, once the node is in place.
				this.onNodeReplaced(parent, readyPart);
				this.prepareNode(readyPart);
				app.gesture.SceneNode preLst = readyPart.getGroup();
				if (preLst != null) {
					preLst.activate();
				}
			}
			VecF3D.popTemp();
		}
	}

	@Override
	protected void attachScene(SceneEntity scene, boolean isAttached) {
		super.attachScene(scene, isAttached);
		// The "Tech" subtree follows the attach state: it is enabled while attached and disabled
		// on detach.
		SceneNode techRoot = SceneNodes.findFirstByName(scene, "Tech");
		if (techRoot != null) {
			techRoot.setEnabled(isAttached);
		}
	}

	public final float getObjectScale() {
		return this.objectScale;
	}

	@Override
	protected void onNodeReplaced(SceneNode oldNode, SceneNode newNode) {
		// The node passed as oldNode becomes the parent. performAction passes the drop target
		// here.
		this.getController().attachChildTo(oldNode, newNode);
	}

	public final ShapeMapLayer getGameModel() {
		return this.getNodeFactory();
	}

	protected final LevelSetManager getModelHolder() {
		return this.modelHolder;
	}

	public final GameLevel getController() {
		return (GameLevel) this.getEditedScene();
	}

	/**
	 * Read from the manager on each call, so it reflects the manager's current level.
	 */
	protected final GameLevel2 getModelSettings() {
		return this.modelHolder.getCurrentLevel();
	}

	protected final IntPairSet getHiddenFilter() {
		return this.hiddenFilter;
	}

	@Override
	protected boolean handleSingleSelection(ObjectBlockList selectedNodes) {
		boolean handled = super.handleSingleSelection(selectedNodes);
		if (!handled) {
			SettingsPanel target = this.pendingAction;
			if (target != null) {
				// Used only as a fallback when the superclass did not consume the selection.
				this.enterWidgetMode(target);
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * A per-tile hook for addObjectsToLayer. The default keeps the caller's index.
	 */
	protected int adjustIndex(Tile item, int defaultIndex) {
		return defaultIndex;
	}

	protected final Shape getBrush() {
		return this.tint;
	}

	protected final Shape getAdjustedTint() {
		Shape tint = this.getBrush();
		if (this.isSelectionEnabled()) {
			// Flattens a copy of the brush to zero height, so only its X and Z extent remain. For
			// example, minY -1 and maxY 3 become 0 and 0. The stored brush is left unchanged.
			BoundingBox bbox = new BoundingBox((BoundingBox) tint);
			bbox.minY = 0;
			bbox.maxY = 0;
			tint = bbox;
		}
		return tint;
	}

	protected void setBlockWidth(float width) {
		this.blockWidth = width;
	}

	protected void setBlockDepth(float depth) {
		this.blockDepth = depth;
	}

	protected void setBlockHeight(float height) {
		this.blockHeight = height;
	}

	protected void setObjectScale(float scale) {
		this.objectScale = scale;
	}

	protected void setBrush(Shape brush) {
		// Stores whatever Shape.copyShape returns, not the caller's reference itself.
		this.tint = Shape.copyShape(brush);
	}

	@Override
	protected void onEnter2() {
		super.onEnter2();
		this.pendingAction = (SettingsPanel) this.createWidget(577, 0, 115);
		// The settings widget reads levels from the same manager the constructor captured.
		this.pendingAction.setLevelSource(this.getModelHolder());
		this.rebuildAction = (PropertyPanel) this.createWidget(580, 0,
				589505315);
	}

	@Override
	protected void attachHeader(SceneNode root) {
		super.attachHeader(root);
		this.pinSlotA = this.createDefaultHandle(116, 0x80000000);
		this.pinSlotB = this.createDefaultHandle(118, 48);
		this.pinSlotC = this.createDefaultHandle(119, 49);
		this.pinSlotD = this.createDefaultHandle(120, 50);
		this.pinSlotE = this.createDefaultHandle(121, 0x80000000);
		this.pinSlotF = this.createDefaultHandle(122, 0x80000000);
		this.pinSlotG = this.createDefaultHandle(123, 0x80000000);
	}

	@Override
	protected boolean onNodeSelected(SceneNode selectedNode) {
		// Nodes without a parent are not handled and return false. Otherwise they are detached
		// through the controller, relative to their parent.
		SceneNode parent = selectedNode.getParent();
		if (parent != null) {
			this.getController().removeChildRelative(parent, selectedNode);
			return true;
		}
		return false;
	}

	@Override
	protected boolean processSingleNode(SceneNode node) {
		// An already bound property widget keeps its object, so later selections do not replace
		// it. Either way the node counts as handled.
		if (!this.rebuildAction.isBound()) {
			this.rebuildAction.setSelectedObject(node);
			this.enterWidgetMode(this.rebuildAction);
		}
		return true;
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		SceneEntity controller = this.getController();
		this.primaryLayer = (ItemListPanel) this.createWidget(579, 0, 116);
		// The primary list shows the controller's names from range 0 to 1.
		this.primaryLayer.setModel(controller, controller.getNames(0, 1));
		// Field names do not match the factories: sideLayer gets the bottom layer, topLayer the
		// frame layer, and bottomLayer the top-surface layer. Any of them may be null.
		this.baseLayer = this.createExtraLayer();
		this.frameLayer = this.createPrimaryLayer();
		this.sideLayer = this.createBottomLayer();
		this.topLayer = this.createFrameLayer();
		this.bottomLayer = this.createTopSurfaceLayer();
		this.overlayLayer = this.createSecondaryLayer();
	}

	protected void addObjectsToLayer(ListPanel entryList,
			ObjectBlockList itemList, int defaultIndex, float scale,
			Shape filter) {
		int itemCount = itemList.size();
		for (int i = 0; i < itemCount; i++) {
			// Every item must be a Tile. Accepted ones are also cast to DecorTile, so accepted
			// items must be decor tiles.
			Tile tile = (Tile) itemList.get(i);
			// A body (2008) is cut from the decor's polygons, so decors of circles alone are left
			// out.
			if (this.acceptsNode(tile) && Polygon2D.filterPolygons(
					((DecorTile) tile).getDecorData().getConstraints()) != null) {
				int index = this.adjustIndex(tile, defaultIndex);
				entryList.addChild(this.createNodeWithFilter(2008, index, tile,
						scale, filter));
			}
		}
	}

	/**
	 * Works like createObjectsLayer but uses the caller's predicate and scale, with a null name. A
	 * second value of -2 is again recorded as 0.
	 */
	public ListPanel createFilteredLayer(Filter filter, float scale,
			FormatPart header) {
		PairList pairs = this.getGameModel().getAuxiliary();
		int pairCount = pairs.size();
		IntPairSet filterSet = new IntPairSet(pairCount, 0);
		for (int i = 0; i < pairCount; i++) {
			LabeledPair item = (MapTile) pairs.get(i);
			if (filter.accepts(item)) {
				int x = item.first();
				int y = item.second();
				if (y == -2) {
					y = 0;
				}
				filterSet.add(x, y);
			}
		}
		return this
				.createLayerFromFilter(filterSet, scale, null, header, 589505315);
	}

	/**
	 * heightA goes where other callers pass the scale, and the items are appended after the kind 0
	 * panel is built.
	 */
	public final ListPanel createLayerFromList(ObjectBlockList items,
			float heightA, String filter, FormatPart scale, int widthA) {
		ListPanel entryList = this.createItemWithLabel(0, heightA, filter,
				scale, widthA);
		entryList.addItems(items);
		return entryList;
	}

	public ListPanel createLayerFromFilter(IntPairSet filter, float scale,
			String tintValue, FormatPart fontPart, int colorValue) {
		// The model turns the pair set into items, and the list panel is built from them.
		ObjectBlockList items = this.getGameModel().getLayerList(filter);
		return this.createLayerFromList(items, scale, tintValue, fontPart,
				colorValue);
	}

	protected abstract ListPanel createBottomLayer();

	protected ListPanel createBlocksLayer(TileRegistry tileRegistry, String name) {
		// The blocks layer is sized by blockWidth, even though the local is named height. Its
		// nodes are added under pair (2009, 0) with no brush.
		float height = this.getBlockWidth();
		ListPanel panelList = this.createItemWithLabel(0, height, name,
				new LiteralPart("Blocks"), 120);
		ObjectBlockList items = tileRegistry.queryRange(2, 1);
		this.addFilteredNodes(panelList, items, 2009, 0, height, null);
		return panelList;
	}

	protected ListPanel createSizedLayer(TileRegistry tileRegistry,
			IntPairSet colorFilter, String filter, String name, int defaultValue, FormatPart scale, int widthA) {
		float height = this.getBlockHeight();
		ReplacementPanel panelList = (ReplacementPanel) this
				.createItemWithLabel(1, height, name, scale, widthA);
		// Registry items are matched by filter alone, and they are added with the flattened brush
		// from getAdjustedTint.
		ObjectBlockList items = tileRegistry.findMatching(1, 0, filter, null, false);
		panelList.setColorFilter(colorFilter);
		this.addObjectsToLayer(panelList, items, defaultValue, height,
				this.getAdjustedTint());
		return panelList;
	}

	protected abstract ListPanel createTopLayer(IntPairSet filter, int widthA);

	protected ListPanel createTopSurfaceLayer() {
		IntPairSet filter = new IntPairSet(new int[] { 2008, 0 });
		// The pair (2008, 0) is passed to the subclass's createTopLayer along with 122.
		return this.createTopLayer(filter, 122);
	}

	@Override
	protected void onModeChanged(int index, int mode) {
		super.onModeChanged(index, mode);
		if (mode == 2) {
			// primaryLayer is created in onPrepare, so that call must have run before any switch
			// to mode 2.
			this.primaryLayer.applyStates();
		}
	}

	protected ListPanel createFrameLayer() {
		// The same path as createTopSurfaceLayer, but with pair (2008, 2) and 121.
		IntPairSet bellFilter = new IntPairSet(new int[] { 2008, 2 });
		return this.createTopLayer(bellFilter, 121);
	}
}
