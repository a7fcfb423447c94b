package app.scene3;

import ads.auction.LevelInfoPanel;
import app.ui.ViewContext;
import game.cards.CardSpec;
import game.launcher.ScriptedLevel;

/**
 * The launcher panel (577) of the card game: besides the launch types, its chooser offers the card
 * ranks of one suit of the level's deck.
 */
public class EventScene extends LevelInfoPanel {
    public EventScene(LevelScene scene, int kind, int mode, ViewContext context) {
        super(scene, kind, mode, context);
    }

    /**
     * The chooser lists the names of the first ranksPerSuit ranks of the deck.
     */
    public void setRanksPerSuit(int ranksPerSuit) {
        CardSpec deck = ScriptedLevel.getPrimaryCache();
        String[] names = new String[ranksPerSuit];
        for (int i = 0; i < ranksPerSuit; i++) {
            names[i] = deck.rankName(i);
        }
        setLabels(names);
    }
}
