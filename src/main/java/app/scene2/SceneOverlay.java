/*
 * Scene subclass that forwards its tutorial scene, ids, item ref and holder to the parent, adding
 * four fixed float factors.
 */
package app.scene2;

import ads.auction.SkyWorldScene;
import ads.loader.ItemRef;
import app.pair.KeyValueHolder;

public class SceneOverlay extends SkyWorldScene {

    public SceneOverlay(TutorialScene sceneBase, int n, int n2, ItemRef itemRef, KeyValueHolder windowDisplay) {
        super(sceneBase, n, n2, itemRef, windowDisplay, 0.375f, 0.65f, 0.7f, 0.65f);
    }
}
