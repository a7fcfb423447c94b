/*
 * Purchase menu that calls setAt(3, 8), sets next ids 569 and 0, and after the base preparation
 * lets OverlayHelper apply the overlay if needed.
 */
package app.scene2;

import ads.loader.ItemRef;
import app.scene.MenuScreen;
import app.scene.PurchaseMenu;

public class SimpleWidget extends PurchaseMenu {

    public SimpleWidget( MenuScreen _m,
                         int w, int h, ItemRef uRefs) {
        super(_m, w, h, uRefs, true);
        setAt(3, 8);
        setNextIds(569, 0);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        OverlayHelper.applyOverlayIfNeeded(this);
    }
}
