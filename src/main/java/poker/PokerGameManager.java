package poker;

import ads.config.AppEngine;
import ads.request.GameManager;

import app.property.PropertyBag;

import cards.CardMatch;

import game.cards.StandardDeck;
import game.launcher.Level;

/**
 * Level manager of the poker card game. It plays the 52-card deck: initialize builds the deck and
 * the poker index that card objects, hands and scores read, and create builds the manager over
 * the screen's level sets.
 */
public class PokerGameManager extends CardMatch {

    /**
     * Score = hand type * 10^7 + top key * 2 * 10^5 + second key * 10^4 + kicker digits in base 13,
     * so every hand outranks the hands of the type below it.
     */
    private static final int TYPE_STRIDE       = 10000000;
    private static final int FIRST_KEY_STRIDE  = 200000;
    private static final int SECOND_KEY_STRIDE = 10000;

    /**
     * Builds the deck and its poker index once; the level configuration of CardMatch is set up on
     * the way.
     */
    public static void initialize() {
        if (getPrimaryCache() == null) {
            StandardDeck deck = new StandardDeck();
            initCaches(deck, new PokerGame(deck, TYPE_STRIDE, FIRST_KEY_STRIDE, SECOND_KEY_STRIDE, true));
        }
        CardMatch.init();
    }

    /**
     * The manager, with the given settings, over the screen's level sets, whose unlock scores
     * Level.collectSprites spreads by the configured weights. The engine's accounts and purchases
     * are the manager's.
     */
    public static GameManager create(PokerScreen screen, PropertyBag settings) {
        initialize();
        AppEngine engine = screen.getContext();
        return new PokerGameManager(screen, settings, engine);
    }

    private PokerGameManager(PokerScreen screen, PropertyBag settings, AppEngine engine) {
        super(screen, settings, engine.getAccounts(), engine.getInputSystem(), collectSprites(screen));
    }

    public PokerGameManager(Level other) {
        super(other);
    }

    @Override
    public Object copy() {
        return new PokerGameManager(this);
    }
}
