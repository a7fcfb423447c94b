/*
 * Abstract game screen base that configures the app for this game. The constructor sets a mode,
 * registers a localized key and enables an input feature. onStart hands the app's input system to
 * the current level scene, and loadLevel resets that scene after every load. initSettings
 * overrides a set of feature flags after the base defaults are applied.
 */
package ads.auction;

import ads.config.AppEngine;
import ads.request.GameManager;
import ads.trajectory.GameScreenBase;
import app.property.PropertyBag;
import app.store.PurchaseManager;
import game.launcher.Level;

public abstract class MainMenu extends GameScreenBase
{
	//-------------------------------------------------------------------------
	public MainMenu(AppEngine appEngine)
	{
		super(appEngine);

		setMode(543);

		appEngine.getLocalizedResources().addKey("P2DLText");

		final AppEngine app = this.getAppHost();
		app.getInputManager().setFeature(2);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		final AppEngine app = getAppHost();
		// The current screen must be an AbstractLevelScene, or the cast fails.
		final AbstractLevelScene ls = (AbstractLevelScene) app.getScreen();
		final PurchaseManager iac = app.getInputSystem();
		// Without an input system, the scene gets no input event.
		if (iac != null)
		{
			ls.onInputEvent(iac);
		}
	}
	//-------------------------------------------------------------------------
	@Override
	protected GameManager loadLevel(int levelIndex)
	{
		final Level level = (Level) super.loadLevel(levelIndex);
		// The scene is reset after the base load, so each level starts with fresh options.
		refreshOptions();
		return level;
	}
	//-------------------------------------------------------------------------
	public void refreshOptions()
	{
		final AppEngine app = this.getAppHost();
		final AbstractLevelScene ls = (AbstractLevelScene) app.getScreen();
		ls.onReset();
	}
	//-------------------------------------------------------------------------
	@Override
	protected void initSettings(PropertyBag p)
	{
		super.initSettings(p);

		final AppEngine app = getAppHost();

		// Stereo 3D is turned off only while the feature set is not ready. The flags below are set
		// every time and replace the base values.
		if (!app.isFeatureSetReady())
		{
			p.setBoolean("STEREO_3D_ENABLED", false);
		}

		p.setBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", false);
		p.setBoolean("AUDIO_CONTROL_SINGLE", true);

		p.setBoolean("OPTIONS_SCREEN_ENABLED", false);
		p.setBoolean("SETTINGS_SCREEN_ENABLED", true);

		p.setBoolean("TUTORIAL_ENABLED", true);
		p.setBoolean("DEMO_WORLD_ENABLED", true);

		// Rate-app prompt setting for "later", set to 5 completed levels.
		p.setInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 5);
	}
}
