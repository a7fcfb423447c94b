package app.scene3;

import ads.auction.AmmoBonusSlider;
import app.ui.ViewContext;

/**
 * The level settings panel (577) of the card game: its bonus thresholds choose a hand grade and a
 * card rank of one suit.
 */
public class EventScene extends AmmoBonusSlider {
    public EventScene(LevelScene scene, int kind, int mode, ViewContext context) {
        super(scene, kind, mode, context);
    }

    /**
     * Each grade row offers ranksPerSuit rank columns.
     */
    public void setRanksPerSuit(int ranksPerSuit) {
        setRowSize(ranksPerSuit);
    }
}
