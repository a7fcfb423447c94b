/*
 * Scene widget that sends scene request 34 with 535 on its own group when built.
 */
package app.scene;

import ads.loader.GameScene;
import ads.loader.ItemData;

public class SimpleWidget extends SceneBase {

    public SimpleWidget(MenuScreen offscreen, int col,
            int row, ItemData item) {
        super(offscreen, col, row, item);
        GameScene.sendSceneRequest(getGroup(), 34,
                535, 0);
    }

}
