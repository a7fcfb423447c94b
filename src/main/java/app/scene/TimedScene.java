/*
 * Queues the background command from onStateChanged once the condition holds, provided the scene
 * is not finishing and the screen has no pending command. The condition reads one counter chosen
 * at construction, elapsed time or frame count, and compares it against a target. A completed flag
 * overrides the counter; requireCondition additionally demands that there are no layers.
 */
package app.scene;

import ads.config.AppScreen;
import ads.loader.ItemRef;
import app.pool.PooledItem;

/**
 * Scene that queues its follow-up command once a counter reaches a target
 * value or it has been marked completed.
 */
public abstract class TimedScene
        extends ContainerScene {

    private final int counterIndex;
    private final int targetValue;
    private boolean requireCondition;
    private boolean completed;

    public int getCounter(int id) {
        // Index 0 reads elapsed time; any other index reads the frame count.
        switch (id) {
            case 0:
                return getElapsed();
            default:
                return getFrameCount();
        }
    }

    protected boolean isConditionMet() {
        // When required and layers are present, this returns false even if the scene is marked
        // completed.
        if (requireCondition) {
            if (!hasNoLayers()) {
                return false;
            }
        }
        return completed
                || (getCounter(counterIndex) >= targetValue);
    }

    public void setCompleted(boolean complete) {
        this.completed = complete;
    }

    public void setRequireCondition(boolean require) {
        this.requireCondition = require;
    }

    public TimedScene(MenuScreen launcher,
            final int initialMode, final int lockFlags, ItemRef itemRef,
            int counterIndex, int targetValue) {
        super(launcher, initialMode, lockFlags, itemRef);
        this.counterIndex = counterIndex;
        this.targetValue = targetValue;
        setBackgroundId(0);
        setSceneName("SceneTimed");
    }

    @Override
    public void onStateChanged(int phase) {
        super.onStateChanged(phase);

        if (!isFinishing()) {
            AppScreen screen = getRootHandler();
            // The pending-command check keeps the command from being queued again while one is
            // still waiting.
            if (screen != null
                    && !screen.hasPendingCommand()
                    && isConditionMet()) {
                screen.queueCommand(getBackground());

            }
        }
    }

    @Override
    public void onEvent(PooledItem resources) {
        super.onEvent(resources);
    }

}
