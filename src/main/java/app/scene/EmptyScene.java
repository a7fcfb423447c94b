/*
 * Concrete ContainerScene with no overrides, so it keeps every behaviour of the base scene.
 */
package app.scene;

import ads.loader.ItemRef;

public class EmptyScene extends ContainerScene
{
    public EmptyScene(final MenuScreen ui, final int modeHint, final int typeId, final ItemRef itemRef) {
        super(ui, modeHint, typeId, itemRef);
    }
}
