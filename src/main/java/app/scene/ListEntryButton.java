package app.scene;

import ads.config.AppEngine;
import ads.loader.ItemData;
import app.account.AccountGroup;

public class ListEntryButton
        extends SceneBase
{
    private final AccountGroup buttonList;

    public ListEntryButton(MenuScreen context, int x, int y, ItemData item)
    {
        super(context, x, y, item);
        AppEngine engine = context.getContext();
        this.buttonList = engine.getAccounts();
    }

    @Override
    protected void onModeChanged(int button, int mask)
    {
        super.onModeChanged(button, mask);
        // On event 2, the first holder in the group (the cloud store) runs its update; at least
        // one holder must exist.
        if (mask == 2) {
            this.buttonList.getHolder(0).onUpdate();
        }
    }
}
