/*
 * A list widget scene that passes its context and id straight to its base.
 */
package app.scene;

import ads.loader.ListWidgetBase;

public class DefaultScene extends ListWidgetBase {
    public DefaultScene(MenuScreen sceneContext, int sceneId) {
        super(sceneContext, sceneId);
    }
}
