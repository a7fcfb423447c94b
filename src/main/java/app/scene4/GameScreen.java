package app.scene4;

import ads.collections.IntPairSet;
import ads.request.ShapeMapLayer;
import app.editor.ReplacementPanel;
import ads.config.AppEngine;
import app.layout.AbstractWidget;
import app.layout.RenderHost;
import app.resource.ResourceBank;
import app.scene.MenuScreen;
import app.ui.ViewContext;

public class GameScreen extends MenuScreen {

	protected GameScreen(AppEngine appEngine, RenderHost playView, AbstractWidget up, int width, int height) {
		super(appEngine, playView, up, width, height);
	}

	@Override
	protected Object createObject(int type, int subtype, Object arg) {
		Object obj = null;
		switch(type) {
		// Only type 575 subtype 1 is built here; it needs arg to be a ViewContext.
		case 575:
			switch(subtype) {
			case 1:
				obj = new ReplacementPanel(this, type, subtype, (ViewContext)arg, getGameModel().getShapeSource());
				break;
			default:
				obj = super.createObject(type, subtype, arg);
				break;
			}
			break;
		}
		// Every other type, or a null result, goes to the base factory.
		return obj == null ? super.createObject(type, subtype, arg) : obj;
	}

	/**
	 * The game model builds the world objects this screen's scenes show, so it prepares the
	 * resources they ask for as well.
	 */
	@Override
	public void prepare(ResourceBank bank, IntPairSet requested) {
		super.prepare(bank, requested);
		getGameModel().prepare(bank, requested);
	}


	/**
	 * Return the model associated with this screen
	 * @return scene model
	 */
	protected final ShapeMapLayer getGameModel() {
		// The scene states must be a ShapeMapLayer.
		return (ShapeMapLayer) getSceneStates();
	}


}
