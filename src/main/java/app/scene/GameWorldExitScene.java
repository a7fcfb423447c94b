/*
 * Confirmation dialog whose text comes from the scene's string table. Confirming calls exitToMenu
 * on the scene settings, which must be a GameScreenBase, or the cast fails.
 */
package app.scene;

import ads.loader.ItemRef;
import ads.trajectory.GameScreenBase;
import app.format.FormatPart;

public class GameWorldExitScene extends DirectionalListScene
{
    public GameWorldExitScene(final MenuScreen ui, final int modeHint, final int typeId, final ItemRef itemRef) {
        super(ui, modeHint, typeId, itemRef);
        // After the base-class rules, the name becomes "ScnGameWorldExit".
        this.setSceneName("SceneGameWorldExit");
    }

    @Override
    protected FormatPart buildItems() {
        return this.buildTextDialog(this.getSceneContext().getStringTable().getString(2020041059));
    }

    @Override
    protected void onConfirm() {
        ((GameScreenBase)this.getSceneSettings()).exitToMenu();
    }
}
