package ads.loader;

/**
 * Scene node created by a UiScene.
 */
public abstract class SceneNode extends app.scene5.SceneNode
{
    // Creation
    public SceneNode(UiScene layer, int kind, int flags)
    {
        // Only a UiScene can be passed as the layer here.
        super(layer, kind, flags);
    }
}
