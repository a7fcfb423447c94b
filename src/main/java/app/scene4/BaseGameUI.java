/*
 * Game UI scene that sets up group 1 with fixed flags. When a holder and item are attached, it
 * links the item's drag controller and texture layer to the current session. hideOverlay later
 * deactivates whichever item the stored holder offers from the one-slot sprite array.
 */
package app.scene4;

import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.OverlayLayer;
import ads.loader.SlotHolder;
import ads.loader.TextureLayer;
import ads.loader.WidgetGroup;
import ads.request.GameLevel;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import app.ui.DragController;

public abstract class BaseGameUI extends BaseGameScene {

	private SlotHolder currentModel;

	private final WidgetGroup[] spriteSlots = new WidgetGroup[1];

	public BaseGameUI(MenuScreen appCanvas, int nativeId, int id, ItemRef rsc) {
		super(appCanvas, nativeId, id, rsc);
		app.gesture.SceneNode root = ensureGroupFor(1);
		root.setDefaultFlags(0x3bff);
		root.resetMode();
		setName("GameUI");
		clearBackground();
	}

	protected void hideOverlay() {
		if (currentModel != null) {
			ListItemWidget overlaySprite = currentModel.findAvailableItem(spriteSlots);
			if (overlaySprite != null) {
				overlaySprite.setActive2(false);
			}
		}
	}

	/**
	 * Currently active slot holder.
	 *
	 * @return current holder
	 */
	protected final SlotHolder getCurrentModel() {
		return currentModel;
	}


	/**
	 * Initializes the slot transformers.
	 */
	public abstract void onSetup();

	/**
	 * Attach a new {@link GameLevel} model to this UI, if it exists
	 */
	public void attachModel(SlotHolder holder, SlotHolder item) {
		// The holder is stored even when the item has neither link, so hideOverlay can still use
		// it.
		currentModel = holder;

		GameLevel gameInstance = getModelScene();

		OverlayLayer overlayLink = item.getPrimary();
		// Only a DragController primary gets the session; other overlay types are left untouched.
		if (overlayLink instanceof DragController) {
			DragController dragLink = (DragController) overlayLink;
			dragLink.setTarget(gameInstance);
		}

		TextureLayer textureLink = item.getSecondary();
		// connect the textures now...
		if (textureLink != null) {
			textureLink.applyTexture(gameInstance);
		}
	}

	public boolean canPause() {
		return false;
	}


	public boolean canRestart() {
		return false;
	}

	public boolean handleKey(int eventCode) {
		return false;
	}

	protected void reloadScene() {
		GameLevel modelScene = getModelScene();
		// A reload goes through failLevel on the session.
		modelScene.failLevel();
	}

	@Override
	public int acceptsAny(SceneNode node, int typeId) {
		int result = 0;
		// Type 0 is always refused with 0; other types go to the parent.
		if (typeId == 0) {
			return result;
		}
		return super.acceptsAny(node, typeId);
	}

}
