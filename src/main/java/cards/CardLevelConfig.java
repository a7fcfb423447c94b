package cards;

import config.Settings;

import play.LevelConfig;

/**
 * Adds nothing and only passes the settings to LevelConfig.
 */
public class CardLevelConfig extends LevelConfig {

    public CardLevelConfig(Settings settings) {
        super(settings);
    }
}
