package app.scene3;

import ads.collections.IntPairSet;
import ads.util.ObjectBlockList;
import app.scene5.SceneNode;
import game.cards.AbstractCardIndex;
import game.cards.HandRank;
import game.launcher.ScriptedLevel;

/**
 * The hand-rank table (613): one row (614) per hand, in the order the level scene gives them,
 * weakest first. Each row shows the hand's cards and its name. When the table was made for the
 * player's own hand, that hand stands in the row of its rank, and once the table is active the row
 * pulses and grants the hand's coins: one coin for each row the hand stands above the bottom of
 * the table.
 */
public class Hittable extends SceneNode {
    /**
     * Every hand-rank table with its rows (614) and coin badges (615), whatever their subtypes; the
     * scenes that show a table take this filter, so the art of its parts is loaded.
     */
    public static final IntPairSet ALL = new IntPairSet(new int[] {613, -2, 614, -2, 615, -2});

    private final boolean animated;
    private HandRank[] ranks;
    private int insertIndex = -1;
    private boolean active;

    public Hittable(LevelScene scene, int kind, int mode, boolean animated) {
        super(scene, kind, mode);
        this.animated = animated;
        setAt(2, 128);
        initCapacity(1, false);
    }

    /**
     * Builds one row per hand. insertIndex is the row of the player's hand, or -1 when the table
     * holds only the example hands.
     */
    public void setRanks(HandRank[] ranks, int insertIndex) {
        LevelScene scene = (LevelScene) getGameContext();
        this.ranks = ranks;
        this.insertIndex = insertIndex;
        int count = ranks.length;
        SceneNode list = scene.createListLayout(count, 1, 0f);
        ObjectBlockList rows = new ObjectBlockList(count);

        for (int i = 0; i < count; i++) {
            RoundCounterBadge row = (RoundCounterBadge) scene.newObjectOfSubtype(614, 0);
            rows.add(row);
            list.addChild(row);
        }
        // The rows' cards, names and counts line up in columns.
        RoundCounterBadge.sortByStage(rows);
        setChildAt(0, list);
        showRanks();
    }

    /**
     * Coins the player's hand earns; 0 for a table of example hands.
     */
    public int getCount() {
        return (animated && insertIndex >= 0) ? insertIndex + 1 : 0;
    }

    /**
     * An active table pulses the player's row and grants its coins.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (ranks != null) {
            showRanks();
        }
    }

    /**
     * Each row counts the cards of its hand against the largest hand of the table.
     */
    private void showRanks() {
        LevelScene scene = (LevelScene) getGameContext();
        AbstractCardIndex index = ScriptedLevel.getSecondaryCache();
        SceneNode list = childAt(0);
        int count = ranks.length;
        int most = 0;

        for (int i = 0; i < count; i++) {
            most = Math.max(most, ranks[i].getCards().size());
        }
        for (int i = 0; i < count; i++) {
            HandRank hand = ranks[i];
            // Only the player's row of an active table pulses and grants its coins.
            boolean player = animated && active && i == insertIndex;
            ((RoundCounterBadge) list.childAt(i)).setRoundInfo(hand.getCards(),
                    index.describeResult(scene.getStringTable(), hand, 2), hand.getCards().size(), most,
                    player, player ? getCount() : 0);
        }
    }
}
