package app.scene;

import ads.loader.UiScene;
import app.scene5.WrapperNode;

/** Wrapper node with a fixed layout and a single child slot. */
public class BackgroundNode extends WrapperNode {
/** Create a new node with the given scene. */
	public BackgroundNode( UiScene base) {
		super( base, 501, 0);
        setAt(2, 32);
		// One child slot, with no extra handle child.
		initCapacity( 1, false);
	}
}
