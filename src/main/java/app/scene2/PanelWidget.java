/*
 * Achievement scene that sets next ids 569 and 0 and, once the base preparation has run, lets
 * OverlayHelper apply the overlay if needed.
 */
package app.scene2;

import ads.auction.AchievementScene;
import ads.loader.ItemRef;
import app.scene.MenuScreen;

public class PanelWidget extends AchievementScene { 

    public PanelWidget(MenuScreen _m, int _w, int _h, ItemRef _refs, int _atoms, int _incr) {
        super(_m, _w, _h, _refs, _atoms, _incr);
        setNextIds(569, 0);
    }


    @Override
    public void onPrepare() {
        super.onPrepare();
        OverlayHelper.applyOverlayIfNeeded(this);
    }
}
