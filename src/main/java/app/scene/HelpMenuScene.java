/*
 * Builds the help menu as a default ListContainer. Each entry is created from a resource id and
 * wired to a scene request, some with a TitledTextScene payload. Which entries appear depends on
 * settings flags, whether the engine's feature set is ready, the audio manager's slot, and whether
 * a level is ongoing. Entries show in the order they are created, and the last entry is always
 * added.
 */
package app.scene;

import ads.config.AppEngine;
import ads.config.ItemLookup;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.GameManager;
import ads.trajectory.GameScreenBase;
import ads.trajectory.GameState;
import app.property.PropertyBag;
import app.resid.StringTable;
import app.scene5.SceneNode;
import strutil.TextUtils;

public class HelpMenuScene extends ContainerScene {

	public HelpMenuScene(MenuScreen parent, int id, int idx,
			ItemRef desc) {
		super(parent, id, idx, desc);
		setSceneName("SceneHelpMenu");
	}

	@Override
	protected SceneNode createExtraNode() {
		AppEngine engine = getSceneSession();
		GameScreenBase game = (GameScreenBase) getSceneSettings();
		PropertyBag settings = game.getSettings();
		UiScene uiScene = getSceneContext();
		SlotHolder slots = getSlotHolder();
		ListContainer listContainer = getSceneContext().createDefaultList();
		applyTitlePaint(uiScene.createFrameElement(1751477360));

		// The tutorial entry is added only when there is no current level, no session, or the
		// level is not ongoing.
		if (settings.getBoolean("TUTORIAL_ENABLED")) {
			GameState state = (GameState) game.getCurrentPage();
			GameManager data = state.getCurrentLevel();
			if (data == null || data.getSession() == null
					|| !data.getSession().isLevelOngoing()) {
				GameScene.sendSceneRequest(listContainer.createFromIndex(
						1953854575, this).getOrCreateGroup(), 2, 562, 0);
			}
		}
		GameScene.sendSceneRequest(listContainer.createFromIndex(1751476335,
				this).getOrCreateGroup(), 2, 550, 0);

		// When the feature set is ready, the stereo and VR entries are both left out.
		boolean hasMultiplayerFeatures = engine.isFeatureSetReady();

		if (settings.getBoolean("STEREO_3D_ENABLED")
				&& !hasMultiplayerFeatures) {
			GameScene.sendSceneRequestWith(listContainer.createFromIndex(
					1633842036, this).getOrCreateGroup(), 2, 548, 0,
					TitledTextScene.ofResIds(1633842036, 2002858852));
		}

		if (settings.getBoolean("VR_ENABLED") && !hasMultiplayerFeatures) {
			ItemLookup audio = engine.getAudioManager();
			// A null audio manager, or any slot other than 1, hides the VR entry.
			if (audio != null && audio.getSlot() == 1) {
				GameScene.sendSceneRequestWith(listContainer.createFromIndex(
						1633842802, this).getOrCreateGroup(), 2, 548, 0,
						TitledTextScene.ofResIds(1633842802, 1751476067));
			}
		}
		if (settings.getBoolean("SUPPORT_SCREEN_ENABLED")) {
			StringTable strings = getSceneContext().getStringTable();
			String helpId = strings.getString(1937076288);
			// "#ERR#" marks a missing support id, and the entry is then skipped. Otherwise the
			// message is a prefix string joined to the id with a double space.
			if (!helpId.equals("#ERR#")) {
				String helpMessage = TextUtils.joinWithDoubleSpace(
						strings.getString(1937076336), helpId);
				GameScene.sendSceneRequestWith(listContainer.createFromIndex(
						1751479157, this).getOrCreateGroup(), 2, 548, 0,
						TitledTextScene.ofStrings(
								strings.getString(1751479157), helpMessage));
			}
		}
		GameScene.sendSceneRequest(listContainer.createFromIndex(0x61626f75,
				this).getOrCreateGroup(), 2, 545, 0);

		createDefaultOverlay(slots);
		slots.setAltItem(listContainer);
		return slots;
	}
}
