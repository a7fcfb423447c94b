/*
 * Abstract dialog that puts a confirm button (effect 3) and a back button (effect 5) into a list
 * laid out along a direction. Subclasses supply the title through buildItems and the action
 * through onConfirm. The direction starts from the "listDirectionDefault" attribute and must be
 * changed with setDirection before createExtraNode runs to take effect.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.SlotHolder;
import ads.trajectory.GameScreenBase;
import app.format.FormatPart;
import ads.request.GameManager;
import app.scene5.SceneNode;

public abstract class DirectionalListScene extends ContainerScene {
	private static final IntPairSet keyMap = new IntPairSet(new int[]{508, 3, 508, 5});
	private int direction;
	private SceneNode confirmButton;
	private SceneNode backButton;

	public DirectionalListScene(MenuScreen context, int i, int i2, ItemRef itemRef) {
		super(context, i, i2, itemRef);
		setDirection(context.getAttributes().getInt("listDirectionDefault"));
		initOverlayBBox();
		setSlotBuffer(0, keyMap);
	}

	protected static String joinWithNewline(String a, String b) {
		// Returns a unchanged when b is null; for example "Saved" and "Stats" give "Saved\nStats".
		return b != null ? a + "\n" + b : a;
	}

	protected abstract FormatPart buildItems();

	protected FormatPart buildTextDialog(String str) {
		GameManager level = ((GameScreenBase) getSceneSettings()).getLevel();
		boolean statsMode = level.createRound(getSceneSession()).isStatsMode();
		// The extra line is appended only when the round is in stats mode and the level has a
		// session.
		if (statsMode && level.getSession() != null) {
			str = joinWithNewline(str, getSceneContext().getStringTable().getString(1818846063));
		}
		return getSceneContext().createLiteral(str);
	}

	protected abstract void onConfirm();

	@Override
	protected SceneNode createExtraNode() {
		SlotHolder holder = getSlotHolder();
		ListContainer list = getSceneContext().createListWithDirection(this.direction);
		FormatPart items = buildItems();
		applyTitlePaint(items);
		confirmButton = createEffect(3);
		list.addChild(confirmButton);
		backButton = createEffect(5);
		list.addChild(backButton);
		createDefaultOverlay(holder);
		holder.setAltItem(list);
		return holder;
	}

	public void setDirection(int value) {
		direction = value;
	}

	@Override
	protected boolean shouldDismiss(SceneNode node) {
		boolean handled = super.shouldDismiss(node);
		// Confirm runs onConfirm. Any node other than the two buttons is left unhandled. Back
		// queues a blank screen when this scene is the current layer, and otherwise goes through
		// dispatchBack.
		if (!handled) {
			if (node == confirmButton) {
				onConfirm();
			} else if (node != backButton) {
				return handled;
			} else if (getRootHandler().getCurrentLayer() == this) {
				getRootHandler().queueBlank();
			} else {
				dispatchBack();
			}
			handled = true;
		}
		return handled;
	}
}
