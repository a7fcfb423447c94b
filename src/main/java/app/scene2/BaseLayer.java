/*
 * Level-set menu that adds nothing and passes the engine straight to its parent.
 */
package app.scene2;

import ads.config.AppEngine;
import ads.trajectory.LevelSetMenu;

public class BaseLayer extends LevelSetMenu {
	public BaseLayer(AppEngine engine) {
		super(engine);
	}

}
