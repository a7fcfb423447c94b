package app.scene;

import ads.loader.ListWidgetBase;

/**
 * List widget scene that adds nothing to ListWidgetBase.
 */
public class DefaultScene extends ListWidgetBase {
    public DefaultScene(SceneContext sceneContext, int sceneId) {
        super(sceneContext, sceneId);
    }
}
