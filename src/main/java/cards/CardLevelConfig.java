package cards;

import app.property.PropertyBag;

import game.launcher.LaunchStats;

/**
 * Adds nothing and only passes the settings to LaunchStats.
 */
public class CardLevelConfig extends LaunchStats {

    public CardLevelConfig(PropertyBag settings) {
        super(settings);
    }
}
