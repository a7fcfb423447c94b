package app.scene;

import ads.loader.ItemData;
import ads.loader.ItemRef;

/**
 * Passes the item data behind the reference to SceneBase. The cast requires it to be ItemData.
 */
public class ContainerScene extends SceneBase
{
    public ContainerScene(final MenuScreen ui, final int modeHint, final int typeId, final ItemRef typeRef) {
        super(ui, modeHint, typeId, (ItemData)typeRef.dereference());
    }
}
