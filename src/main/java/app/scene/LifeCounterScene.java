/*
 * Scene that resets the first entry of the context's account group whenever a mode change arrives
 * with state 2. The group is fetched once in the constructor and kept for the scene's lifetime.
 */
package app.scene;

import ads.loader.ItemData;
import app.account.AccountGroup;

public class LifeCounterScene extends SceneBase
{
    private final AccountGroup lifeCounter;

    public LifeCounterScene(final MenuScreen menuScreen, final int modeHint, final int typeId, final ItemData itemData) {
        super(menuScreen, modeHint, typeId, itemData);
        this.lifeCounter = menuScreen.getContext().getAccounts();
    }

    @Override
    protected void onModeChanged(final int mode, final int state) {
        if (state == 2) {
            this.lifeCounter.getEntry(0).onReset();
        }
    }
}
