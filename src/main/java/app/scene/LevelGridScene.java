/*
 * Shows the current level group as a grid and, in edit mode, lets the user reorder it.
 * createExtraNode builds the grid container and keeps its cell parent in gridRoot. rebuildGrid,
 * which needs gridRoot set, fills it with one cell per level. shouldDismiss runs a small state
 * machine over pendingValue: in normal mode a tap starts the level, while in edit mode the first
 * tap records a level id and the second moves that level to the tapped position. Leaving the scene
 * after any edit session restarts the level.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.GameLevel2;
import ads.request.GridIndexer;
import ads.request.LevelGroup;
import ads.request.LevelSetManager;
import ads.request.MapLoaderBase;
import app.format.IntPart;
import app.format.LiteralPart;
import ads.trajectory.GameScreenBase;
import app.layout.SceneRenderer;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;

/** A level group scene shows the library of levels in a grid. In edit mode two picked levels are swapped. */

public class LevelGridScene extends LevelSelectScene {

	private final static IntPairSet selectKeys = new IntPairSet( new int[] {508, 101, 508, 103});
	private SceneNode gridRoot;
	private boolean editMode;
	private boolean needsRefresh;
	private ListItemWidget selectionNode;
	// pendingValue is the edit step, inputState the first picked level id
	private int pendingValue, inputState;

	public LevelGridScene( MenuScreen base, int id, int effectId, ItemRef params) {
		super( base, id, effectId, params);
	}

	protected void configureOverlay( SlotHolder scene) {
		createDefaultOverlay( scene).getGroup().setMode3( 4);
	}
	// Extension
	protected void afterBuild( SlotHolder pileNode) {}

	protected void attachChild( SceneNode host, SceneNode mover) {
		host.addChild( mover);
	}

	protected SceneNode createGrid( ChildContainer[] append, int cellCount) {
		return getSceneContext().createPaddedGroup( append, cellCount);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// needsRefresh is set whenever edit mode is switched on and is never cleared, so one edit
		// session is enough to trigger the restart.
		if (needsRefresh) {
			((GameScreenBase)getSceneSettings()).restartLevel();
		}
	}

	protected SlotHolder getGridContainer( UiScene base) {
		return getSlotHolder();
	}

	/** Create the grid cell for a level. */
	protected SceneNode createCell( int id, GameLevel2 cell, SceneNode host) {
		SceneNode level;
		// List containers build the cell from the level id themselves; any other host gets a
		// generic effect labelled with the id.
		if (host instanceof ListContainer) {
			level = ((ListContainer)host).createFromIndex( cell.getId(), this);
		} else {
			SceneRenderer ads = getSceneContext();
			level = createEffectWithArgs( 1, getSceneContext().createIntPart( cell.getId()), ads.getEntry( 9));
		}
		return level;
	}

	protected final SceneNode getGridChild( int index) {
		return gridRoot.childAt( index);
	}

	protected final SceneNode getGridRoot() {
		return gridRoot;
	}

	/** Answer the title shown above the grid, or null. */
	protected String getLevelTitle( LevelGroup group) {
		return group.getText();
	}
/** Switch edit mode for the grid on or off. */
	protected void setEditMode( boolean mode) {
		editMode = mode;
		SlotHolder scene = getSlotHolder();
		if (mode) {
			ListItemWidget cursor = selectionNode;
			// The cursor node is created once and reused across later edit sessions.
			if (cursor == null) {
				selectionNode = cursor = createEffect( 103);
			}
			scene.addItem( cursor);
		} else if (selectionNode != null) {
			scene.removeItem( selectionNode);
		}
		rebuildGrid();
		// Edit mode starts the state machine at 1, awaiting the first pick; normal mode uses 0.
		pendingValue = mode ? 1 : 0;
		inputState = -1;
		if (editMode) {
			needsRefresh = true;
		}
	}
	// Rebuild the grid cells from the current level group.
	protected void rebuildGrid() {
		SceneNode root = gridRoot;
		if (root.getChildrenCount() > 0) {
			root.removeAllComponents();
		}
		LevelGroup levels = getLevelSet().getCurrentSet();
		int count = levels.getLevelCount();
		for (int index =0; index<count; index++) {
			GameLevel2 ref = levels.getLevel( index);
			SceneNode cell = createCell( index, ref, root);
			cell.setNameHash( ref.getId());
			// Unlocked levels built as list items have their highlight turned off; locked cells
			// keep the highlight they were created with.
			if (!ref.isLocked()) {
				if (cell instanceof ListItemWidget) {
					((ListItemWidget)cell).setHighlight( false);
				}
			}
			attachChild( root, cell);
		}
	}

	@Override protected SceneNode createExtraNode() {
		LevelGroup levels = getLevelSet().getCurrentSet();
		int count = levels.getLevelCount();
		SlotHolder background = getGridContainer( getSceneContext());
		String title = getLevelTitle( levels);
		if (title != null) {
			applyTitlePaint( new LiteralPart( title));
		}
		// createGrid reports the cell parent through holder[0], which becomes gridRoot for
		// rebuildGrid.
		ChildContainer[] holder = new ChildContainer[1];
		background.setAltItem( createGrid( holder, count));
		gridRoot = (SceneNode) holder[0];
		configureOverlay(background);
		afterBuild( background);
		return background;
	}

	@Override public void onPrepare() {
		super.onPrepare();
		setEditMode(false);
	}

	@Override protected boolean shouldDismiss( SceneNode anchor) {
		boolean isValid = super.shouldDismiss( anchor);
		if (!isValid ) {
			anchor.markNeedsUpdate();
			int key = anchor.getId();
			int state = pendingValue;
			switch (state) {
				case 0:
					if (!editMode) {
						LevelSetManager problem = getLevelSet();
						LevelGroup relative = problem.getLevelSet( problem.getCurrentSetIndex());
						int index = relative.indexOfLevel( key);
						// The group's getWidth value is passed as selectLevel's set index; ids not
						// found in the group are ignored.
						if (index != -1) {
							selectLevel( relative.getWidth(), index);
						}
					}
					break;
				case 1:
					// Example: tapping level ids 7 then 9 stores 7 here, and the next tap converts
					// both ids to grid positions through the factory's getX.
					inputState = key;
					pendingValue = 2;
					break;
				case 2:
					if (inputState != -1) {
						LevelSetManager levels = getLevelSet();
						GridIndexer conv = LevelSetManager.getLevelSetFactory();
						int profile = levels.getProfileId();
						int levelSet = levels.getCurrentSetIndex();
						int gridStart = conv.getX( inputState);
						int gridEnd = conv.getX( key);
						MapLoaderBase loader = getMapLoader();
						// The map loader and the level set receive the same set and positions, and
						// the grid is then rebuilt from the updated group.
						loader.setTileRange(	levels.getProfileId(), levelSet, gridStart, gridEnd);
						levels.moveLevelInSet( profile, levelSet, gridStart, gridEnd);
						rebuildGrid();
					}
					// After a move the state returns to 0, where taps in edit mode do nothing
					// until setEditMode runs again.
					pendingValue = 0;
					inputState = -1;
					break;
			}
			isValid = true;
		}
		return isValid;
	}
}
