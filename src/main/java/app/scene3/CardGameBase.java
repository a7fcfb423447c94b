package app.scene3;

import ads.config.AppEngine;
import app.scene2.BasicScene;
import app.scene2.FlingLayer;
import app.slot.SoundMixer;
import app.slot.SpriteManager;

/**
 * The card game's controller: the fling game whose scene sounds go through the game's own sound
 * manager.
 */
public abstract class CardGameBase extends FlingLayer {
    public CardGameBase(AppEngine engine) {
        super(engine);
    }

    /**
     * Without an audio mixer there is nothing to play through, and scenes find no sound manager.
     */
    @Override
    protected SpriteManager createSceneController(SoundMixer audioManager) {
        return audioManager == null ? null : new BasicScene(audioManager);
    }
}
