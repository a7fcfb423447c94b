package app.scene;

import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.scene5.SceneNode;

/**
 * Scene that lists help topics; each entry opens a text screen with the
 * topic's title and description.
 */
public class HelpInstructionsScene extends ContainerScene {

    /**
     * Constructs a HelpInstructionsScene with the specified parameters.
     *
     * @param launcher    the menu screen owning this scene
     * @param initialMode the initial mode of the menu
     * @param lockFlags   the flags affecting the menu's behavior
     * @param itemRef     the item reference of the scene
     */
    public HelpInstructionsScene(MenuScreen launcher,
            int initialMode, int lockFlags, ItemRef itemRef) {
        super(launcher, initialMode, lockFlags, itemRef);
        setSceneName("SceneHelpInstructions");
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene handler = getSceneContext();
        SlotHolder panel = getSlotHolder();
        ListContainer listWidget = handler.createDefaultList();
        applyTitlePaint(
                handler.createFrameElement(1751476335));

        StringTable items = getSceneContext().getStringTable();
        // read entries until the string table reports a missing id
        for (int ofs = 0;; ofs++) {
            int id = ResourceIds.makeIdAt(1752444976, ofs);
            String oldTitle = items.getString(id);
            // Ids must run without gaps from offset 0; entries after the first gap are never
            // listed.
            if (oldTitle.equals("#ERR#")) {
                break;
            }
            String newTitle = oldTitle;
            // Each entry carries its title plus the description at the same offset in the second
            // id range.
            GameScene.sendSceneRequestWith(
                    listWidget.createFromName(newTitle, this).getGroup(),
                    2, 548, 0,
                    TitledTextScene.ofStrings(newTitle,
                            items.getString(ResourceIds.makeIdAt(1752707120, ofs))));
        }

        createDefaultOverlay(panel);
        panel.setAltItem(listWidget);
        return panel;
    }

}
