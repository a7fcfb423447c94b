package app.level2;

import environment.LevelEnvironment;

import app.resource3.ResourceManager;

import settings.LevelSettings;

/**
 * Loader that also holds level settings and an environment. Both stay null until their setters are
 * called.
 */
public abstract class SettingsLevelDataLoader extends LevelDataLoader {
    private LevelSettings settings;
    private LevelEnvironment environment;

    public SettingsLevelDataLoader(ResourceManager manager) {
        super(manager);
    }

    protected final LevelSettings getSettings() {
        return settings;
    }

    public void setSettings(LevelSettings settings) {
        this.settings = settings;
    }

    public void setEnvironment(LevelEnvironment environment) {
        this.environment = environment;
    }
}
