/*
 * A menu scene with one entry per game mode, where the number of modes comes from the view's
 * NUM_GAME_MODES attribute and each entry's name hash is its mode index. When the base class does
 * not consume a selection, the index is stored as GAME_MODE in the game state's property bag. The
 * level is released and the mode re-initialised only when that value changes. The command taken
 * from the ref's handle is then queued.
 */
package app.scene;

import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.config.ScreenCommand;
import ads.trajectory.GameScreenBase;
import app.property.PropertyBag;
import app.resid.ResourceIds;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class GameModeScene
        extends MenuScene {
    public GameModeScene(MenuScreen context, int subType, int id,
                         ItemRef ref) {
        super(context, subType, id, ref);
        setName("SceneGameMode");
        command = ref.getHandle();
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene ui = getSceneContext();
        SlotHolder holder = getSlotHolder();
        ListContainer list = ui.createDefaultList();
        TextLayout layout = ui.getEntry(1);
        // A count of zero leaves the list with no entries, but the title and overlay are still
        // built.
        int count = ((GameScreenBase) getSceneSettings())
                .getView().getAttributes().getInt("NUM_GAME_MODES");
        layoutItemAtDefaultScale(list, layout);
        holder.setTitlePart(ui.createFrameElement(1734438255));
        setMenuContainer(list);
        for (int i = 0; i < count; i++) {
            // Each entry's title resource id comes from one base id combined with the mode index
            // by makeIdAt.
            ListItemWidget item = createEffectWithArgs(1, ui.createFrameElement(
                    ResourceIds.makeIdAt(1196240944, i)), layout);
            item.setNameHash(i);
            addMenuItem(item);
        }
        createOverlayWithId(holder, 7, 1650549611);
        holder.setAltItem(list);
        return holder;
    }

    @Override
    protected boolean shouldDismiss(SceneNode node) {
        boolean handled = super.shouldDismiss(node);
        if (!handled) {
            GameScreenBase screen = (GameScreenBase) getSceneSettings();
            PropertyBag settings = screen.getGameState().getPropertyBag();
            // The node id is used directly as the mode, since adding zero leaves it unchanged.
            int mode = node.getId() + 0;
            // Reselecting the current mode skips the release and re-init but still queues the
            // command. For example, with GAME_MODE 2, choosing entry 2 only queues the command.
            if (mode != settings.getInt("GAME_MODE")) {
                settings.setInt("GAME_MODE", mode);
                // The current level is released before the new mode is initialised.
                screen.releaseLevel();
                screen.initGameMode();
            }
            getRootHandler().queueCommand(command);
            handled = true;
        }
        return handled;
    }

    private final ScreenCommand command;
}
