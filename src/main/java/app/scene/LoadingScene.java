/*
 * Loading screen that shows a single text label and closes itself by queueing a blank screen once
 * the session's task queue is empty.
 */
package app.scene;

import ads.item.TextLabel;
import ads.loader.FloatAnimator;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.format.LiteralPart;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class LoadingScene extends ContainerScene {
	private int updateCount;

	@Override
	protected void onStateChanged(int oldState) {
		super.onStateChanged(oldState);
		// The first update is skipped because updateCount is still 0. From the second update on,
		// an empty task queue on a scene that is not finishing queues the blank screen.
		if (updateCount > 0 && !isFinishing() && getSceneSession().getTaskQueue().getCount() == 0) {
			this.getRootHandler().queueBlank();
		}
		updateCount++;
	}

	@Override
	protected SceneNode createExtraNode() {
		UiScene ui = getSceneContext();
		SlotHolder holder = getSlotHolder();
		FloatAnimator container = (FloatAnimator) ui.newObjectOfSubtype(505, 0);
		TextLayout font = ui.getEntry(1);
		String string = ui.getStringTable().getString(1819238756);
		// A missing string resource is shown as a blank
		if (string.equals("#ERR#")) {
			string = " ";
		}
		TextLabel label = ui.getText();
		label.attach(new LiteralPart(string), font, 36);
		container.addChild(label);
		holder.setAltItem(container);
		return holder;
	}

	public LoadingScene(MenuScreen context, int i, int spriteId, ItemRef itemRef) {
		super(context, i, spriteId, itemRef);
		// Sets mask 131072 in group 3, and clears mask 98304 in the same group unless the settings
		// contain flag 8.
		this.setAt(3, 131072);
		if (!getSceneSettings().containsAny(8)) {
			clearAt(3, 98304);
		}
		this.resetOpenerType();
		this.clearBackground();
		setSceneName("SceneLoad");
	}
}
