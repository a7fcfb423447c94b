package cards;

import ads.request.ContextualAction;
import ads.request.Quota;

import app.cards.ScaledCardView;
import app.slot.SoundMixer;

import game.launcher.AbstractWeapon;
import game.launcher.LaunchStats;

public abstract class CardHero extends AbstractWeapon {

    public CardHero(CardGame game, ScaledCardView world, Quota spawn, String name, LaunchStats controller) {
        super(game, world, spawn, name, controller, 0.5F);
        // initialize runs before the health counter and card ranges are set.
        initialize();
        setCounter(0, 100);
        CardObjectSetup.setupHero(this);
    }

    @Override
    protected void createLayerNodes() {
        super.createLayerNodes();
        // Re-equips the new effect slots every time the world is built, before the level's objects
        // are made: a launcher reads its loader (slot 8) as soon as it is created.
        CardObjectSetup.setupActor(this);
    }

    @Override
    protected ContextualAction createPathing(SoundMixer audio) {
        return new CardSounds(audio, this);
    }
}
