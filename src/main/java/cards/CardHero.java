package cards;

import audio.AudioSystem;

import play.Controller;
import play.Hero;

import world.SoundSource;
import world.Spawn;

public abstract class CardHero extends Hero {

    public CardHero(CardGame game, CardWorld world, Spawn spawn, String name, Controller controller) {
        super(game, world, spawn, name, controller, 0.5F);
        // initialize runs before the health range and card ranges are set.
        initialize();
        setHealthRange(0, 100);
        CardObjectSetup.setupHero(this);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Re-equips slot 8 after every reset.
        CardObjectSetup.setupActor(this);
    }

    @Override
    protected SoundSource createSoundSet(AudioSystem audio) {
        return new CardSounds(audio, this);
    }
}
