package cards;

import config.Settings;

import ids.TypeVariantList;

import input.InputSource;

import play.Match;
import play.MatchConfig;

import session.Player;

import store.Progress;

import world.Team;
import world.Timing;

/**
 * The static block sets up MatchConfig once, when the class is first initialized.
 */
public abstract class CardMatch extends Match {

    private static final TypeVariantList FEATURED_TYPES =
            new TypeVariantList(new int[]{20023, 0, 20025, 2, 20029, 0, 20036, -2});
    private int baseValue  = 10;
    /**
     * Equals 5.
     */
    private int firstValue = 10 / 2;
    private int step       = 5;

    static {
        MatchConfig.setWorlds(4, 1,
                new String[]{"world1", "world2", "world3", "world4", "world5", "world6", "world7", "world8",
                "libraries", "bob1", "bob2", "bob3"}, null);
        MatchConfig.setLimits(5, 3);
        MatchConfig.setFeaturedTypes(FEATURED_TYPES);
        MatchConfig.setThresholds(new float[]{0.7777778F, 0.84444445F, 0.8888889F});
    }

    public CardMatch(CardGame game, Settings settings, Progress progress, InputSource input, Team[] teams) {
        super(game, settings, progress, input, teams);
        setTiming(new Timing(5, 5, 600000));
    }

    public CardMatch(MatchConfig config) {
        super(config);
    }

    /**
     * Empty on purpose: calling it forces class initialization, which runs the static block.
     */
    public static void init() {}

    @Override
    protected int getScore(Player player, int index) {
        // the local team's first entry gets a fixed value, the rest are shifted by it
        if (player.getTeam() == Match.getProfile().getTeam()) {
            if (index == 0) {
                return firstValue;
            }
            return Match.computeValue(baseValue, step, index - 1) + firstValue;
        }
        return Match.computeValue(baseValue, step, index);
    }
}
