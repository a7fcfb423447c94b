package ads.trajectory;

import app.slot.SoundMixer;
import app.slot.SpriteManager;

/**
 * The controller's sound manager: scene sounds are named under the game's audio folder, so a
 * scene's "Tune_Title.mp3" plays "Audio/Tune_Title.mp3".
 */
public class AudioResources extends SpriteManager {
    public static final String AUDIO_PREFIX = "Audio/";

    public AudioResources(SoundMixer mixer) {
        super(mixer, AUDIO_PREFIX);
    }
}
