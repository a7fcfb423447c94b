package app.scene;

import ads.loader.ItemRef;
import app.format.FormatPart;
import app.resid.StringTable;
import ads.trajectory.GameScreenBase;

/**
 * This class defines what the player sees when the current world
 * is to be restarted in the menu system.
 *
 */
public class WorldRestartScene extends DirectionalListScene {

    public WorldRestartScene(MenuScreen launcher,
            final int initialMode, final int lockFlags, ItemRef itemRef) {
        super(launcher, initialMode, lockFlags, itemRef);
        setSceneName("SceneGameWorldRestart");
    }

    @Override
    protected FormatPart buildItems() {
        StringTable items = getSceneContext().getStringTable();
        String text = items.getString(1919251299);
        return buildTextDialog(text);
    }

    /**
     * Confirming resets progress on the current game screen; getGameScene must be a GameScreenBase
     * or the cast throws.
     */
    @Override
    protected void onConfirm() {
        ((GameScreenBase) getSceneSettings()).resetProgress();
    }
}
