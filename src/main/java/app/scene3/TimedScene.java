package app.scene3;

import ads.config.AppEngine;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import app.scene.MenuScreen;
import app.scene2.ScrollListPanel;

// ScrollListPanel subclass.
// createBannerButtonNode() chooses a type based on first-run vs. repeat session:
//   first run → type 0, repeat → type 1.
// Cell size (w=26.88, h=0).
public class TimedScene extends ScrollListPanel {

	public TimedScene(MenuScreen host, int kind, int mode, ItemRef ref) {
		super(host, kind, mode, ref);
		// Only the width is fixed here.
		setCellSize(26.880001f, 0.0f);
		setStacked(true);
	}

	@Override
	protected GameScene createBannerButtonNode() {
		AppEngine engine = getSceneSession();
		int repeatType;
		ItemRef ref;
		if (engine.isFirstRun()) {
			repeatType = 0;
			ref = new ItemRef();
		} else {
			int timeSinceStop = engine.getTimeSinceLastStop();
			// Only create if a stop time exists AND >= 22 hours have elapsed.
			if (timeSinceStop == Integer.MIN_VALUE || timeSinceStop < 79200000) {
				// Session too recent or never stopped — no cell.
				return null;
			}
			repeatType = 1;
			ref = new ItemRef();
		}
		// Both branches pass a fresh, empty ItemRef. Only the type differs.
		return createChild(560, repeatType, ref);
	}
}
