/*
 * Shows a store item as a bounded integer control whose header text carries the item's sell price.
 * The selected position tracks the units held between 0 and the item's maximum units. After each
 * state change it moves the position back to the units held and shows or hides the control,
 * depending on whether the current layer scene matches span (544, -2). Entering mode 2 off that
 * layer queues a command for screen 544.
 */
package app.scene;

import ads.collections.PairSupport;
import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.ItemData;
import ads.loader.UiScene;
import app.format.BoundedIntPart;
import app.format.BoundedPart;
import app.resid.StringTable;
import app.store.CountedStoreItem;
import strutil.TextUtils;

/**
 * Shows details about a selected store item.
 */
public class InfoScene extends SceneBase {
    private CountedStoreItem info;

    /**
     * Creates the info panel for the given item.
     */
    public InfoScene(MenuScreen parent, int width, int height, ItemData source, CountedStoreItem item) {
        super(parent, width, height, source);
        setInfo(item);
        setAt(2, 128);
    }

    /**
     * Changes the description and builds a usage display.
     *
     * @param newItem the item to show
     */
    protected void setInfo(CountedStoreItem newItem) {
        this.info = newItem;

        //set up the info header
        StringTable stringTable = ((UiScene) getOwner()).getStringTable();
        String text0 = stringTable.getString(1668641394);
        // The price is the second format argument (index 1), and the first slot is left null.
        text0 = TextUtils.formatArgs(text0, new Object[]{null, info.getSellPrice()});

        BoundedPart source = new BoundedIntPart(text0, 0, info.getMaxUnits());
        setPart(source);
        setValue(source.indexOfInt(info.getUnitsHeld()));
    }

    @Override
    protected void onStateChanged(int oldState) {
        super.onStateChanged(oldState);

        //inspect the part and re-assign if it changed
        BoundedPart source = (BoundedIntPart) getPart();
        int units = info.getUnitsHeld();
        // The value is set again only when the position has drifted from the units held, which
        // avoids a redundant setValue on every state change.
        if (getPosition() != source.indexOfInt(units))
            setValue(source.indexOfInt(units));

        //determine hidden
        boolean visible = PairSupport.spanMatches(getCurrentLayerScene(), 544, -2);
        // The control is shown only when it is visible and interactive, and hidden only when it is
        // not visible and not interactive. The other two cases leave the hidden flag as it was.
        if (visible) {
            if (isInteractive())
                setHidden(false);
        } else if (!isInteractive())
            setHidden(true);
    }

    @Override
    protected void onModeChanged(int oldValue, int newValue) {
        super.onModeChanged(oldValue, newValue);
        if (newValue == 2) {
            AppScreen parent = getAppScreen();
            if (!PairSupport.spanMatches(getCurrentLayerScene(), 544, -2)) {
                // The command is queued only when nothing is pending, so repeated mode changes do
                // not stack commands.
                if (!parent.hasPendingCommand())
                    parent.queueCommand(new ScreenCommand(130,
                            new ScreenParams(544)));
            }
        }
    }
}
