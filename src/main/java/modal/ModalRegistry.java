package modal;

import ads.loader.GameScene;

/**
 * Keeps track of the scenes that are shown modally. The engine's display offers it when the
 * platform needs to know about them, for example to keep ads or other views from covering them.
 */
public interface ModalRegistry
{
    /**
     * Called when the scene becomes modal.
     */
    public void register(GameScene scene);

    /**
     * Called when the scene stops being modal.
     */
    public void unregister(GameScene scene);
}
