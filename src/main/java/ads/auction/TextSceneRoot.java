/*
 * Banner overlay scene that passes its texts array straight to BannerOverlayScene and adds nothing
 * of its own.
 */
package ads.auction;

import app.scene.BannerOverlayScene;
import app.scene.MenuScreen;
import ads.loader.ItemRef;

public class TextSceneRoot extends BannerOverlayScene {
    public TextSceneRoot(MenuScreen screen, int width, int height, ItemRef ref,
            String[] texts) {
        super(screen, width, height, ref, texts);
    }
}
