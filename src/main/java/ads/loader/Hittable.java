package ads.loader;

import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

/**
 * Base of the UI nodes that pointer input can hit, such as pagers and list items. dispose
 * releases what the node holds and then destroys it.
 */
public abstract class Hittable extends SceneNode {

    public Hittable(SceneLayerBase layer, int kind, int flags) {
        super(layer, kind, flags);
    }

    public void dispose() {
        destroy();
    }
}
