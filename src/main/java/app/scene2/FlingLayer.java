/*
 * Main-menu screen placed with setAt(1, 1) that reports a "Fling" screen view to analytics when
 * built and turns on scene-add transparency in its settings.
 */
package app.scene2;

import ads.auction.MainMenu;
import ads.config.AppEngine;
import app.property.PropertyBag;

public abstract class FlingLayer extends MainMenu {
	
	public FlingLayer(AppEngine engine) {
		super(engine);
		setAt(1, 1);
		
		engine.getAnalytics().trackScreen("Fling");
	}
	
	@Override
	protected void initSettings(PropertyBag settings) {
		super.initSettings(settings);
		settings.setBoolean("SCREEN_ADD_SCENE_TRANSPARENCY", true);
	}

}
