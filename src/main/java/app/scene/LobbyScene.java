/*
 * A menu scene with a single entry for the current user of the first account, showing the user's
 * display name and set inactive through setActive2(false). The title, the overlay and the list
 * holder are built the same way whether or not a user exists.
 */
package app.scene;

import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.UiScene;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import app.scene5.SceneNode;
import app.account.AccountProfile;
import text.layout.TextLayout;

public class LobbyScene
        extends MenuScene {
    public LobbyScene(MenuScreen context, int subType, int id, ItemRef data) {
        super(context, subType, id, data);
        setName("SceneMultiUserLobby");
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene ui = getSceneContext();
        SlotHolder holder = getSlotHolder();
        ListContainer list = ui.createDefaultList();
        TextLayout layout = ui.getEntry(1);
        layoutItemAtDefaultScale(list, layout);
        holder.setTitlePart(ui.createFrameElement(1836412015));
        setMenuContainer(list);
        AccountProfile user =
                getSceneSession().getAccounts().getEntry(0)
                .getCurrentUser();
        // With no current user, the list stays empty but is still attached to the holder.
        if (user != null) {
            String name = user.getDisplayName();
            ListItemWidget item = createEffectWithArgs(1,
                    ui.createLiteral(name), layout);
            item.setName(name);
            item.setActive2(false);
            addMenuItem(item);
        }
        createOverlayWithId(holder, 7, 1650549611);
        holder.setAltItem(list);
        return holder;
    }
}
