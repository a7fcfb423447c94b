package app.scene;

import app.scene4.BaseGameScene;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.request.GameLevel2;
import ads.request.LevelGroup;
import ads.request.LevelSetManager;
import ads.request.LifeBank;
import ads.request.MapLoaderBase;
import ads.util.ObjectBlockList;
import ads.trajectory.GameScreenBase;

/** Scene for choosing a level set and level, and starting play. */
public class LevelSelectScene extends BaseGameScene {
	private final int commandMode;
	private final int levelEffectId;
	private final int levelEffectArg;
	// Purchase scene opened when no lives are left.
	private final GameScene lifePurchaseScene;
	// Booster scene shown before a level when set.
	private int boosterEffectId;
	private int boosterEffectArg;
	// When set, a session for another level is released first.
	private boolean restartSession;

	public LevelSelectScene(MenuScreen base, int id, int effectId, ItemRef params) {
		super(base, id, effectId, params);
		commandMode = 2;
		levelEffectId = 556;
		levelEffectArg = 0;
		boosterEffectId = -1;
		boosterEffectArg = 0;
		LevelSetManager group = getLevelSet();
		// Built once here. It is null when the level set has no lives or there is no store.
		lifePurchaseScene = group.getStatusListener() == null || getSceneSession().getInputSystem() == null ?
			null :
			createChild( 533, 0, ItemRef.wrap( group));
		// A group with a single level sets the display flag.
		if (group.getCurrentSet().getLevelCount() == 1) {
			assignAt(3, 262144, true);
		}
		setSceneName( "SceneLevelSelect");
	}
/** Convenience function - answer the container holding the levels. */
	protected final MapLoaderBase getMapLoader() {
		return (MapLoaderBase) ((GameScreenBase)getSceneSettings()).getView();
	}
/** Answer the container that manages levels. */
	protected final LevelSetManager getLevelSet() {
		return (LevelSetManager) ((GameScreenBase)getSceneSettings()).getLevel();
	}
/** Answer the current level group. */
	protected final LevelGroup getLevelInfo() {
		return getLevelSet().getCurrentSet();
	}
/** Convenience method - answer the number of levels in the current group. */
	protected final int getLevelCount() {
		return getLevelInfo().getLevelCount();
	}
/** Answer an effect to show before the level starts, or -1 for none. */
	protected int getPresetIndex( int type, int level) {
		return -1; // Default
	}
/** Try to start a level.
@param type The level set index.
@param levelIndex The level index within the set.
@return true if the level was started, false if the life purchase scene was opened instead.
*/
	protected boolean selectLevel( int type, int levelIndex) {
		boolean active = false;
// Breaking out of this block skips the start and returns false.
addTransaction:
		{
			LevelSetManager group = getLevelSet();
			LifeBank limit = group.getStatusListener();
			// Only exactly zero lives blocks the start. Without a LifeBank there is no life check.
			if (limit != null && limit.getLives() == 0) {
				if (lifePurchaseScene != null)
					getRootHandler().activate( lifePurchaseScene);
				break addTransaction;
			}
			// The set and level are changed only when they differ from the current ones.
			if (type != group.getCurrentSetIndex()) {
				group.setLevelSet(type);
			}
			if (levelIndex != group.getCurrentLevelIndex()) {
				group.setLevel(levelIndex);
			}
			GameLevel2 src = group.getCurrentLevel();
			if (restartSession) {
				if (group.getSession().getWorld() != src) {
					group.releaseSession();
				}
			}
			ObjectBlockList control;
			// The booster command is used only when a booster effect is set and items were
			// collected. Otherwise the level starts directly.
			if (boosterEffectId != -1) {
				control = group.collectLevelItems( src, 30);
			} else {
				control = null;
			}
			if (control != null) {
				ScreenCommand activation = new ScreenCommand( 2, new ScreenParams( boosterEffectId, boosterEffectArg, ItemRef.wrap( control)));
				dispatchAction( activation);
			} else {
				int effect = getPresetIndex( type, levelIndex);
				ScreenCommand data = new ScreenCommand( 1, new ScreenParams( 556, 0, new ItemRef()));
				if (effect != -1) {
					// A preset effect wraps the plain start command, which is kept as its
					// fallback.
					ScreenParams options = new ScreenParams( 553, 0, ItemRef.wrap( new Integer(effect)).setHandle( data));
					data = new ScreenCommand( 1, options);
				}
				// Unless flag 2 is already set, flag 7 is cleared and flag 2 set before dispatch.
				if (!data.containsAll( 2)) {
					data.clear( 7);
					data.set( 2);
				}
				dispatchAction( data);
			}
			active = true;
		}
		return active;
	}
/** Hand a screen command to the screen. */
	protected void dispatchAction( ScreenCommand data) {
		getRootHandler().queueCommand( data);
	}
/** Call before the scene opens. */
@Override public void onBeforeOpen() {
	LevelSetManager managed = getLevelSet();
	// In state (3, 262144), result 542 restarts the current level and any other result closes the
	// screen. Both happen before the base open.
	if (containsAllAt( 3, 262144)) {
		if (getSceneSettings().getLastResultCode() == 542) {
			selectLevel( managed.getCurrentSetIndex(), managed.getCurrentLevelIndex());
		} else {
			getRootHandler().queueBlank();
		}
	}
	super.onBeforeOpen();
}
}
