package poker;

import ads.config.AppEngine;
import ads.request.Quota;

import app.cards.ScaledCardView;
import app.property.PropertyBag;

import cards.CardGame;
import cards.CardHero;
import cards.CardLevelConfig;

import game.launcher.ArenaBase;
import game.launcher.TowerBase;

/**
 * The poker card game's view: the card world that CardsGame makes once and that owns the level
 * managers. Each level's world is played by a card hero whose statistics go to the level manager's
 * settings.
 */
public class PokerScreen extends CardGame {

    public PokerScreen(AppEngine engine) {
        super(engine);
    }

    @Override
    protected TowerBase createTerrainObject(ArenaBase data, Quota qualifier, String decorName,
                                            PropertyBag attributes) {
        return new PokerHero(this, (ScaledCardView) data, qualifier, decorName,
                new CardLevelConfig(getMenu().getSettings()));
    }

    /**
     * The hero of a poker level.
     */
    static final class PokerHero extends CardHero {

        PokerHero(PokerScreen game, ScaledCardView world, Quota spawn, String name, CardLevelConfig controller) {
            super(game, world, spawn, name, controller);
        }
    }
}
