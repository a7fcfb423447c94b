package app.scene;

import ads.loader.UiScene;
import app.scene5.WrapperNode;

/**
 * Backdrop (type 500) laid behind an overlay scene: a wrapper with one child slot for the shape
 * that covers the screen under the overlay. BackgroundNode is its type 501 counterpart.
 */
public class OverlayBackdrop extends WrapperNode {
    public OverlayBackdrop(UiScene base) {
        super(base, 500, 0);
        setAt(2, 32);
        // One child slot, with no extra handle child.
        initCapacity(1, false);
    }
}
