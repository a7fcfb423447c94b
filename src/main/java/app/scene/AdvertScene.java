package app.scene;

import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.loader.ItemRef;
import app.scene5.SceneNode;

public class AdvertScene extends ContainerScene {
	public AdvertScene(MenuScreen menuScreen, int pos, int stroke, ItemRef itemRef) {
		super(menuScreen, pos, stroke, itemRef);
		this.clearBackground();
		this.setSceneName("SceneAdvert");
	}

	@Override
	protected void onStateChanged(int n) {
		super.onStateChanged(n);
		AppEngine activity = this.getSceneSession();
		// Acts only when physics is idle, the scene has been showing for a while and nothing is
		// queued. It queues the background command, or a blank one if there is none.
		if (!activity.getPhysicsWorld().isBusy() && this.getPendingCount() > 0) {
			AppScreen rootHandler = this.getRootHandler();
			if (!rootHandler.hasPendingCommand()) {
				ScreenCommand background = this.getBackground();
				if (background != null) {
					rootHandler.queueCommand(background);
				} else {
					rootHandler.queueBlank();
				}
			}
		}
	}

	@Override
	protected SceneNode createExtraNode() {
		return this.getSecondaryScene();
	}
}
