package cards;

import ads.collections.IntPairSet;
import ads.request.LevelGroup;
import ads.request.LifeBank;

import app.account.AccountGroup;
import app.property.PropertyBag;
import app.store.PurchaseManager;

import game.cards.HandRank;
import game.launcher.Level;
import game.launcher.ScriptedLevel;

/**
 * The static block sets up the Level configuration once, when the class is first initialized.
 */
public abstract class CardMatch extends ScriptedLevel {

    private static final IntPairSet FEATURED_TYPES =
            new IntPairSet(new int[]{20023, 0, 20025, 2, 20029, 0, 20036, -2});
    private int baseValue  = 10;
    /**
     * Equals 5.
     */
    private int firstValue = 10 / 2;
    private int step       = 5;

    static {
        Level.setDimensions(4, 1,
                new String[]{"world1", "world2", "world3", "world4", "world5", "world6", "world7", "world8",
                "libraries", "bob1", "bob2", "bob3"}, null);
        Level.setDefaultExtents(5, 3);
        Level.setMap(FEATURED_TYPES);
        Level.setWeights(new float[]{0.7777778F, 0.84444445F, 0.8888889F});
    }

    public CardMatch(CardGame game, PropertyBag settings, AccountGroup progress, PurchaseManager input,
                     LevelGroup[] teams) {
        super(game, settings, progress, input, teams);
        // Five lives, five to start with, one more every ten minutes.
        setStatusListener(new LifeBank(5, 5, 600000));
    }

    public CardMatch(Level config) {
        super(config);
    }

    /**
     * Empty on purpose: calling it forces class initialization, which runs the static block.
     */
    public static void init() {}

    @Override
    protected int nextIndex(HandRank player, int index) {
        // the index's first hand type gets a fixed value for its first entry, the rest are
        // shifted by it
        if (player.getIndex() == getSecondaryCache().getOffset()) {
            if (index == 0) {
                return firstValue;
            }
            return sumSeries(baseValue, step, index - 1) + firstValue;
        }
        return sumSeries(baseValue, step, index);
    }
}
