package app.scene;

import ads.loader.ItemData;
import app.account.AccountGroup;
import app.account.Refreshable;

/**
 * Widget that refreshes the first section of the sound bank when its mode
 * changes to 2.
 */
public class AudioWidget extends SceneBase {

    private final AccountGroup soundBank;

    /**
     * @param offscreen the menu screen owning this widget
     * @param col the column (index) in the grid
     * @param row the row (index) in the grid
     * @param feel the item data of the widget
     */
    public AudioWidget(MenuScreen offscreen, 
            int col, int row, ItemData feel) {
        super(offscreen, col, row, feel);
        // The account group is fetched once, at construction.
        soundBank = offscreen.getContext().getAccounts();
    }

    @Override
    protected void onModeChanged(int oldMode, int newMode) {
        // Only a change to mode 2 refreshes the first leaderboard service, which opens its
        // leaderboards; the old mode is ignored.
        if (newMode == 2) {
            ((Refreshable) soundBank.getSectionItem(0)).refresh();
        }
    }
}
