/*
 * Static helpers for setup. Loading the class runs Level.initDefaults once. createPanel turns
 * banner settings into a HudLayer placement, and setLocalesEnabled records a language list in the
 * scene settings.
 */
package app.scene2;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.BaseScene;
import ads.placement.AdPlacement;
import ads.placement.AdUnitConfig;
import app.element.AbstractRenderer;
import game.launcher.Level;

public abstract class TrackHelper {
	static {
		Level.initDefaults();
	}

	public static AdPlacement createPanel(AppEngine p_app, IntPairSet p_banners) {
		AdUnitConfig[] configs = AdUnitConfig.parseConfigs(p_banners);
		// Returns null when parsing yields no configs, so callers must handle having no panel.
		return (configs == null) ? null : new HudLayer(p_app, configs);
	}

	public static void prepare(AppEngine p_app) {
	}

	protected static void setLocalesEnabled(final BaseScene p_scene, final String p_languages) {
		if (p_languages != null)
			p_scene.getSettings().put("LOCALES_ENABLED", p_languages);
	}

	public static void release(AbstractRenderer renderer) {
	}
}
