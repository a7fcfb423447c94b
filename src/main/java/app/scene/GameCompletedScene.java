/*
 * End-of-game screen with a title, a text label and one button (effect 4) that queues a command
 * returning to the main screen. When the scene finishes exiting, it releases the level held by the
 * screen settings.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.ScreenCommand;
import ads.item.TextLabel;
import ads.loader.FloatAnimator;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.trajectory.GameScreenBase;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class GameCompletedScene extends ContainerScene {
	/**
	 * Registers the (508, 4) pair that belongs to the scene's single button.
	 */
	private static final IntPairSet completionKeyMap = new IntPairSet(new int[]{508, 4});

	@Override
	protected SceneNode createExtraNode() {
		UiScene ui = getSceneContext();
		SlotHolder holder = getSlotHolder();
		FloatAnimator container = (FloatAnimator) ui.newObjectOfSubtype(505, 0);
		TextLayout font = ui.getEntry(2);
		applyTitlePaint(ui.createFrameElement(1734571113));
		TextLabel label = ui.getText();
		label.attach(ui.createFrameElement(1734571109), font, 36);
		container.addChild(label);
		holder.addItem(createEffectWithArgs(4, ui.createFrameElement(1869308281), null));
		holder.setAltItem(container);
		return holder;
	}

	@Override
	public void finishExit() {
		// Releases the level only after the base exit has run.
		super.finishExit();
		((GameScreenBase) this.getSceneSettings()).releaseLevel();
	}

	@Override
	protected boolean shouldDismiss(SceneNode node) {
		boolean handled = super.shouldDismiss(node);
		// Only the button with second value 4 is claimed here, and only if the base class did not
		// already handle the node.
		if (!handled && node.second() == 4) {
			getRootHandler().queueCommand(ScreenCommand.forMainScreen());
			handled = true;
		}
		return handled;
	}

	public GameCompletedScene(MenuScreen context, int i, int spriteId, ItemRef itemRef) {
		super(context, i, spriteId, itemRef);
		setSlotBuffer(0, completionKeyMap);
		setSceneName("SceneGameCompleted");
	}
}
