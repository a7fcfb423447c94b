/*
 * Scene handler that reacts to int values by reading its target scene's mode and, in modes 3 or 4,
 * calling handleAction, which by default moves state 3 straight to mode 2 and state 4 to
 * finishExit. Separately, an apply event from the attached scene with state 3 stops the pending
 * slot through the scene settings' controller. The target is set only by attach, so attach must
 * run before any int value or apply event reaches the handler.
 */
package ads.loader;

import ads.sort.Copyable;
import ads.sort.IntListener;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;
import app.slot.SpriteManager;

/**
 * Handler attached to a scene. Moves the scene on while it is in state 3 or
 * 4, and stops the pending slot when its scene reports state 3.
 */
public class InputHandler implements IntListener, Copyable, ApplyListener
{
    private GameScene target;
    /**
     * -1 means no pending slot; apply then stops nothing.
     */
    private int pendingIndex = -1;

    public InputHandler()
    {
    }

    /**
     * Copies no state: the new handler has no target and pendingIndex -1 until attach and
     * setPendingIndex are called.
     */
    public InputHandler(InputHandler copy)
    {
    }

    @Override
    public boolean canApply(ApplyTarget host, int p1, int p2)
    {
        return true;
    }

    @Override
    public void apply(ApplyTarget packer, int value, int state)
    {
        // Reacts only to events from the scene this handler is attached to, and only for state 3.
        if (packer == target && state == 3)
        {
            int index = this.pendingIndex;
            if (index != -1)
                notifyListener(index);
        }
    }

    /**
     * Default response with no animation: state 3 jumps straight to mode 2 and state 4 finishes
     * the exit; subclasses override this to animate first.
     */
    protected void handleAction(GameScene scene, int step, int state)
    {
        if (step == 3)
            scene.setMode(2);
        else if (step == 4)
            scene.finishExit();
    }

    public void setPendingIndex(int pendingIndex)
    {
        this.pendingIndex = pendingIndex;
    }

    protected void attach(GameScene scene)
    {
        this.target = scene;
        scene.addComponent(this);
    }

    protected void notifyListener(int kind)
    {
        // A null controller skips the stop.
        SpriteManager listener = target.getSceneSettings()
            .getSceneController();
        if (listener != null)
            listener.stopSlot(kind);
    }

    @Override
    public Object copy()
    {
        return new InputHandler(this);
    }

    @Override
    public void onIntValue(int packed)
    {
        final int event = target.getMode();
        if (event == 3 || event == 4)
            handleAction(target, event, packed);
    }
}
