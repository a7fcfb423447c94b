/*
 * Base menu scene whose subclasses provide the container through setMenuContainer. addMenuItem
 * adds plain nodes as children, but clears mask 16384 in group 3 on GameScene nodes and has them
 * enter the container. onPrepare connects the primary layer's default skill to that container.
 */
package app.scene;

import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.MovableActor;
import ads.loader.SlotHolder;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class MenuScene extends ContainerScene {
	/**
	 * Static and not final, so changing it alters the spacing of every menu scene.
	 */
	private static float offsetFactor = 0.25f;
	private ChildContainer menuContainer;

	protected void addMenuItem(SceneNode node) {
		if (!(node instanceof GameScene)) {
			menuContainer.addChild(node);
		} else {
			GameScene scene = (GameScene) node;
			scene.clearAt(3, 16384);
			scene.enter((SceneNode) menuContainer, -5);
		}
	}

	protected final ChildContainer getMenuContainer() {
		return menuContainer;
	}

	protected void layoutItem(ListContainer list, TextLayout font, int i) {
		// Scale is line height × 0.25 × i; for example a line height of 40 with i = 2 gives 20.
		list.setScale(font.getLineHeight() * offsetFactor * (float) i);
	}

	protected final void layoutItemAtDefaultScale(ListContainer list, TextLayout font) {
		layoutItem(list, font, 1);
	}

	protected void setMenuContainer(ChildContainer container) {
		menuContainer = container;
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		SlotHolder slot = getPrimaryLayerSet();
		// Both steps are skipped when there is no primary layer set; the listener is set only when
		// a default skill exists.
		if (slot != null) {
			MovableActor actor = slot.getDefaultSkill();
			if (actor != null) {
				actor.setListener(getMenuContainer());
			}
			slot.clearAt(0, 4194304);
		}
	}

	public MenuScene(MenuScreen context, int i, int i2, ItemRef itemRef) {
		super(context, i, i2, itemRef);
		setSceneName("SceneMenu");
	}
}
