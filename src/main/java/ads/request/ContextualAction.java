/*
 * SpriteManager subclass tied to one GameLevel, with a public priority that starts at -1.
 */
package ads.request;

import ads.collections.IntPairSet;
import app.slot.SoundMixer;
import app.slot.SpriteManager;

public abstract class ContextualAction extends SpriteManager {

    public int priority;
    private final GameLevel context;

    public ContextualAction(SoundMixer mixer, String name, GameLevel context) {
        super(mixer, name);
        this.priority = -1;
        this.context = context;
    }

    /**
     * Hands the button set to applyAll; the target level is not used here.
     */
    public void dispatch(IntPairSet buttonSet, GameLevel2 target) {
        applyAll(buttonSet);
    }

    protected final GameLevel getContext() {
        return this.context;
    }
}
