/*
 * Prompt that links to more games. The constructor builds the background and overlay paints from
 * table strings that may be absent. Each opening stores the current time under
 * "MoreGamesPromptTimeLast". Pressing effect 63 opens the link from the lookup's description,
 * records "MoreGamesStatus" as "Done" and backs out.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.ItemLookup;
import ads.item.TrackGroup;
import ads.loader.ItemRef;
import app.resid.StringTable;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import strutil.TextUtils;

public class MoreGamesPromptScene extends BaseOverlayScene {
	private static final IntPairSet moreGamesKeyMap = new IntPairSet(new int[]{508, 63, 599, 0});
	private final ItemLookup moreGamesInfo;

	/**
	 * Item holding null, for callers that need an empty ItemRef for this scene.
	 */
	public static ItemRef createNullData() {
		return ItemRef.wrap(null);
	}

	@Override
	protected void applyContent(ChildContainer container) {
		container.addChild(createEffectWithArgs(63, getSceneContext().createFrameElement(1819567983), getBorderImage()));
	}

	@Override
	protected SceneNode createContent() {
		MenuScreen scene = (MenuScreen) getSceneContext();
		TrackGroup group = scene.pickLayerHit(599, 0);
		// Returns null when no layer hit exists for (599, 0).
		return group != null ? scene.createImageGroup(group, 1, group.getBaseOffset(0)) : null;
	}

	@Override
	protected void onBeforeOpen() {
		super.onBeforeOpen();
		getSceneSession().getController().getCurrentPage().getPropertyBag().setLong("MoreGamesPromptTimeLast", System.currentTimeMillis());
	}

	@Override
	protected boolean shouldDismiss(SceneNode group) {
		boolean handled = super.shouldDismiss(group);
		// The press is claimed even when there is no lookup or description; in that case no link
		// opens and the prompt stays.
		if (!handled && group.first() == 508 && group.second() == 63) {
			AppEngine engine = getSceneSession();
			ItemLookup lookup = engine.getAudioManager();
			if (lookup != null) {
				String s = lookup.getDescription();
				if (s != null) {
					engine.openLink(s);
					engine.getController().getCurrentPage().getPropertyBag().put("MoreGamesStatus", "Done");
					dispatchBack();
				}
			}
			handled = true;
		}
		return handled;
	}

	public MoreGamesPromptScene(MenuScreen context, int i, int i2, ItemRef itemRef) {
		super(context, i, i2, itemRef, true);
		moreGamesInfo = context.getContext().getAudioManager();
		// Passes a fresh copy, so the static set is not the one handed to the slot buffer.
		this.setSlotBuffer(0, new IntPairSet(moreGamesKeyMap));
		StringTable table = context.getStringTable();
		String s = table.getValueAt(1836020327);
		String s2 = table.getValueAt(1836020340);
		if (s != null) {
			setBackgroundPaint(context.createLiteral(s));
		}
		if (s2 != null) {
			// The third string is joined with a double space only when the overlay string exists.
			String s3 = table.getValueAt(1886741100);
			if (s3 != null) {
				s2 = TextUtils.joinWithDoubleSpace(s2, s3);
			}
			setOverlayPaint(context.createLiteral(s2));
		}
	}
}
