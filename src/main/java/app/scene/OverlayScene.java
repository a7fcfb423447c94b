/*
 * Container scene that sets flag 524288 and clears flag 16384 in word 3 when constructed.
 */
package app.scene;

import ads.loader.ItemRef;

public abstract class OverlayScene extends ContainerScene {

    public OverlayScene(MenuScreen launcher,
            final int initialMode, final int lockFlags, ItemRef itemRef) {
        super(launcher, initialMode, lockFlags, itemRef);
        setAt(3, 524288);
        clearAt(3, 16384);
    }
}
