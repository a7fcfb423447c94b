/*
 * Dialog screen subclass that only hands its sound mixer to the parent.
 */
package app.scene2;

import ads.auction.DialogScreen;
import app.slot.SoundMixer;

public class BasicScene extends DialogScreen {
    public BasicScene(SoundMixer soundMixer) {
        super(soundMixer);
    }
}
