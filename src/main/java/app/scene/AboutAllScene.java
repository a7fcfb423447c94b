/*
 * Builds a scrolling about screen. createExtraNode stacks rows onto one FloatAnimator: the shared
 * general rows, an optional notice, an optional external-EULA link, two framed blocks around
 * numbered string-table entries, and platform-dependent link rows. Every helper gets its UiScene
 * from the animator's owner and ends with animator.applyTo, so the order of calls is the order on
 * screen. When focusIndex is not -1, topLine and bottomLine bracket the list. onStateChanged
 * clamps the scroller part at focusIndex, and onBoundsChanged passes new bounds to both lines.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.item.TextLabel;
import ads.loader.ListItemWidget;
import ads.loader.FloatAnimator;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.geom3d.BoundingBox;
import app.layout.FlingScroller;
import app.uri.UriUtil;
import app.property.PropertyBag;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.scene5.SceneNode;
import strutil.TextUtils;
import text.layout.TextLayout;

public class AboutAllScene extends TimedScene2 {
	/**
	 * The constructor puts a new IntPairSet built from these pairs into slot buffer 0, rather than
	 * the shared static instance.
	 */
	private static final IntPairSet linkSpec = new IntPairSet(new int[] { 0x1fe,
			2, 0x1fc, 1 });

	/**
	 * A velocity bound per unit of scale, set through setSelection. onStateChanged multiplies it
	 * by the context scale for focusIndex.
	 */
	private float zoomLimit;

	private SceneNode topLine;
	private SceneNode bottomLine;

	/**
	 * The scroller part index used by onStateChanged. While it is -1, createExtraNode adds no
	 * boundary lines; the constructor sets it to 1.
	 */
	private int focusIndex = -1;

	public AboutAllScene(MenuScreen parent, int id, int idx, ItemRef ref) {
		super(parent, id, idx, ref, 0);
		setSceneName("SceneAboutAll");
		setSlotBuffer(0, new IntPairSet(linkSpec));
		// The design size on axis 1 is negated, so the limit is negative. For example, 600 gives
		// 600 / 15 = 40, stored as -40, which fits the non-positive velocity test in
		// onStateChanged.
		float height = -getSceneContext().getDesignSize(1);
		setSelection(1, height / 15);
		setOpenerType(2);
		String f = UriUtil.joinWithDot("AboutAll", "mp3");
		setMessage(f, true);
	}

	/**
	 * The row is titled by titleId. Unless textId equals the sentinel 0x23232323, the row is
	 * tagged with titleId and wired to request 548 with a TitledTextScene payload of titleId,
	 * textId and flag. The row is applied to the animator in both cases.
	 */
	private void addLinkRow(FloatAnimator animator, int titleId, int textId,
			int flag, TextLayout layout) {
		UiScene uiScene = (UiScene) animator.getOwner();
		ListItemWidget cube = uiScene.createListItem(1, titleId, layout);
		if (textId != 0x23232323) {
			cube.setNameHash(titleId);
			GameScene.sendSceneRequestWith(cube.getOrCreateGroup(), 2, 548, 0,
					TitledTextScene.ofResIdsWithFlag(titleId, textId, flag));
		}
		animator.applyTo(cube);
	}

	/**
	 * The sentinel is passed as flag, not as textId, so this row still opens a TitledTextScene.
	 * Its third id matches what ofResIds uses.
	 */
	private void addPlainRow(FloatAnimator animator, int id, int bit,
			TextLayout layout) {
		addLinkRow(animator,  id, bit, 0x23232323, layout);
	}

	/**
	 * Appends one text label. The value 36 is the same one used by every attach call in these
	 * files.
	 */
	private void addTextBlock(FloatAnimator animator,
			FormatPart adapter, TextLayout layout) {
		UiScene uiScene = (UiScene) animator.getOwner();
		TextLabel label = uiScene.getText();
		label.attach(adapter, layout, 36);
		animator.applyTo(label);
	}

	/**
	 * createExtraNode passes engine settings as settings and scene settings as table. The link is
	 * added only when PLATFORM_HAS_EXTERNAL_EULA is false and bit 1 of EXTERNAL_LINKS_ENABLED is
	 * set. The returned node, or null, tells the caller whether to add the trailing spacing call.
	 */
	protected SceneNode addExternalEula(FloatAnimator animator,
			StringTable strings, TextLayout layout, PropertyBag settings,
			PropertyBag table) {
		boolean platformRecord = settings.getBoolean("PLATFORM_HAS_EXTERNAL_EULA");
		SceneNode node = null;
		if (!platformRecord) {
			if (table.isBitSet("EXTERNAL_LINKS_ENABLED", 1)) {
				node = createLinkEntry(1633838453, 1702196341, layout);
			}
			if (node != null) {
				animator.applyTo(node);
			}
		}
		return node;
	}

	protected SceneNode addLinkEntry(FloatAnimator animator, int id, int desc,
			TextLayout layout) {
		SceneNode node = createLinkEntry(id, desc, layout);
		animator.applyTo(node);
		return node;
	}

	/**
	 * Bit 4 of EXTERNAL_LINKS_ENABLED chooses between link entries and plain rows. The first entry
	 * is always added but disabled when the bit is clear. A platform starting with GWT gets three
	 * more rows plus a final one, iOS gets only the final one, and any other platform returns
	 * after the first three entries.
	 */
	protected void addPlatformLinks(FloatAnimator animator, TextLayout layout,
			PropertyBag platform, PropertyBag table) {
		int result;
		boolean linksEnabled = table.isBitSet("EXTERNAL_LINKS_ENABLED", 4);
		SceneNode node = addLinkEntry(animator,
				1885894772, 1885894773,  layout);
		if (!linksEnabled) {
			node.getOrCreateGroup().setEnabled(false);
		}
		if (linksEnabled) {
			addLinkEntry(animator,  1803054444, 1803054453,
					 layout);
		} else {
			addPlainRow(animator,  1803054444, 1803054452,
					 layout);
		}
		if (linksEnabled) {
			addLinkEntry(animator, 1786408041, 1786408053, layout);
		} else {
			addPlainRow(animator, 1786408041, 1786408052, layout);
		}
		if (platform.getString("PLATFORM").startsWith("GWT")) {
			addLinkRow(animator, 1634756705, 1634756724,
					1634742901, layout);
			addLinkRow(animator,  1735881831,
					1634742900, 1634742901, layout);
			addLinkRow(animator,  1735881846,
					1634742900, 1634742901, layout);
			// Picks the title id of the final row. That row shares its text id and flag with the
			// GWT rows.
			result = 1735881836;
		} else {
			if (!platform.getString("PLATFORM").startsWith("iOS")) {
				return;
			}
			result = 1781690211;
		}

		addLinkRow(animator, result, 1634742900,
				1634742901, layout);
	}

	/**
	 * The label comes from getString(id1) and the item is created as effect type 1.
	 */
	protected ListItemWidget createLinkEntry(int id1, int id2, TextLayout layout) {
		StringTable strings = getSceneContext().getStringTable();
		ItemData data = new ItemData(new LiteralPart(strings.getString(
				 id1)),  layout);
		// The entry's text is the string for id2 as stored, with no lookup flags.
		data.text = strings.getRawString(id2);
		return createEffectInternal(1, data);
	}

	/**
	 * A subclass hook; returning false hides one numbered entry. The loop in createExtraNode still
	 * advances, because it stops only when both lookups return null.
	 */
	protected boolean isEntryAllowed(String entry) {
		return true;
	}

	public void setSelection(int idx, float limit) {
		focusIndex = idx;
		zoomLimit = limit;
	}

	/**
	 * In mode 2, a velocity in (limit, 0] is set to limit while keeping the deceleration. For
	 * example, zoomLimit -40 at scale 1.5 gives a limit of -60: velocity -10 becomes -60, while
	 * -80 is left alone. In any mode, a scroller sitting at its maximum position is stopped at its
	 * minimum.
	 */
	@Override
	protected void onStateChanged(int mode) {
		super.onStateChanged(mode);
		FlingScroller scroller = getPrimaryLayerSet().getDefaultSkill()
				.getPart(focusIndex);
		if (getMode() == 2) {
			float velocity = scroller.getVelocity();
			float limit = zoomLimit * getSceneContext().getScale(focusIndex);
			if (velocity <= 0 && velocity > limit) {
				scroller.setVelocity(limit, scroller.getDeceleration());
			}
		}
		if (scroller.getPosition() == scroller.getMaxPosition()) {
			scroller.stopAt(scroller.getMinPosition());
		}
	}

	@Override
	protected SceneNode createExtraNode() {
		UiScene uiScene = getSceneContext();
		StringTable strings = uiScene.getStringTable();
		AppEngine engine = getSceneSession();
		PropertyBag platform = engine.getSettings();
		PropertyBag settings = getSceneSettings().getSettings();
		SlotHolder slots = getSlotHolder();
		FloatAnimator animator = (FloatAnimator) uiScene.newObjectOfSubtype(0x1f9, 0);
		TextLayout layout = uiScene.getEntry(0);
		TextLayout textLayout = uiScene.getEntry(3);
		TextLayout layout2 = uiScene.getEntry(5);
		TextLayout layout3 = uiScene.getEntry(4);
		if (focusIndex != -1) {
			topLine = (SceneNode) uiScene.newObject(12);
			animator.addChild(topLine);
			animator.onValueChanged();
		}
		AboutGeneralScene.addAboutRows(this, animator,platform, settings, layout,
				layout2);
		// The notice is used as is unless it contains a format specifier. In that case it is
		// filled with a second string, and if that string is missing the notice is dropped.
		String str = strings.getValueAt(1886741113);
		if (str != null) {
			String formatted = str;
			if (TextUtils.hasFormatSpecifier(str)) {
				str = strings.getValueAt(1886741100);
				if (str != null) {
					formatted = TextUtils.format(formatted, str);
				} else {
					formatted = null;
				}
			}
			if (formatted != null) {
				addTextBlock(animator, uiScene.createLiteral(formatted),
						layout2);

				// Each separated block is followed by this call with layout3, which also runs
				// after the EULA link and the first framed block.
				animator.setValueFromTable(1, layout3);
			}
		}

		if (addExternalEula(animator, strings, textLayout, platform,
				settings) != null) {
			animator.setValueFromTable(1, layout3);
		}
		addTextBlock(animator, uiScene.createFrameElement(1633837938),
				textLayout);
		animator.setValueFromTable(1, layout3);
		// For each index i, an entry under the first id base is shown with layout2. If it is
		// absent, the second base is tried with layout3 plus the trailing call. The first index
		// where neither exists ends the list, so a gap hides everything after it. For example,
		// hits at i=0 and i=1 under the first base, i=2 under the second, and nothing at i=3 give
		// three blocks.
		int i = 0;
		while (true) {
			str = strings.getValueAt(
					ResourceIds.makeIdAt(1668558896, i));
			if (str != null) {

				if (isEntryAllowed(str)) {
					addTextBlock(animator, uiScene.createLiteral(str),
							layout2);
				}
			} else {
				str = strings.getValueAt(
						 ResourceIds.makeIdAt(1667510320, i));
				if (str != null && isEntryAllowed(str)) {
					addTextBlock(animator, uiScene.createLiteral(str),
							layout3);
					animator.setValueFromTable(1, layout3);
				}
			}
			if (str == null) {
				break;
			}
			++i;
		}
		addTextBlock(animator, uiScene.createFrameElement(
				1633842031), textLayout);
		addPlatformLinks(animator, textLayout, platform, settings);
		if (focusIndex != -1) {
			bottomLine = (SceneNode) uiScene
					.newObject( 12);
			animator.onValueChanged();
			animator.addChild(bottomLine);
		}
		// Making the animator the default skill's listener connects scrolling to the stacked rows.
		createDefaultOverlay(slots);
		slots.setAltItem(animator);
		slots.getDefaultSkill().setListener( animator);
		return slots;
	}

	/**
	 * Both lines exist only if focusIndex was not -1 when createExtraNode ran.
	 */
	@Override
	protected void onBoundsChanged(BoundingBox b) {
		super.onBoundsChanged(b);
		topLine.setBoundsNode(b);
		bottomLine.setBoundsNode(b);
	}
}
