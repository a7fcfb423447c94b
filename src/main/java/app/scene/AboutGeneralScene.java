/*
 * Shows the app title, version, developer line and an optional link, all built by the static
 * addAboutRows. AboutAllScene calls the same method to open its own list. Rows go onto a
 * FloatAnimator in call order, and the slot holder displays the animator.
 */
package app.scene;

import ads.item.TextLabel;
import ads.loader.FloatAnimator;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.PagerBase;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.property.PropertyBag;
import app.resid.StringTable;
import app.scene5.SceneNode;
import strutil.TextUtils;
import text.layout.TextLayout;

public class AboutGeneralScene extends ContainerScene {
	public AboutGeneralScene(MenuScreen parent, int id, int idx, ItemRef ref) {
		super(parent, id, idx, ref);
		setSceneName("SceneAboutGeneral");
	}

	/**
	 * Row order is: title, a version line prefixed with a newline and formatted with APP_VERSION,
	 * a developer line filled with year then author, an optional link row, and a trailing space
	 * label. scene is needed only to create the link through createEffectInternal.
	 */
	static void addAboutRows(GameScene scene, FloatAnimator animator,
			PropertyBag platform, PropertyBag settings, TextLayout layout,
			TextLayout layout2) {
		UiScene uiScene = (UiScene) animator.getOwner();
		StringTable strings = uiScene.getStringTable();
		String mDeveloperTitle = strings.getString( 1634759785);
		String val = platform.getString( "APP_VERSION");
		String blank = strings.getString( 1986359923);
		blank = TextUtils.format(blank, val);
		String author = strings.getString( 1668903472);
		String year = strings.getString( 1668246896);
		String developerLine = TextUtils.formatArgs(
				strings.getString( 1668315508), new Object[] { year, author });
		// newObjectWith may return null, in which case the title row is left out. An object that
		// is not a PagerBase is still added, but without the title text.
		SceneNode cube = (SceneNode) 
				uiScene.newObjectWith( 0x1fe, 2, null);
		if (cube != null) {
			if (cube instanceof PagerBase) {
				LiteralPart adapter =new LiteralPart(mDeveloperTitle);
				((PagerBase) cube).setAdapterAndHost(adapter, layout);
			}
			animator.applyTo(cube);
		}
		TextLabel label = uiScene.getText();
		label.attach(new LiteralPart("\n" + blank), layout2, 36);
		animator.applyTo(label);
		label = uiScene.getText();
		label.attach(new LiteralPart(developerLine), layout2, 36);
		animator.applyTo(label);
		// developerLine is reused for the link string. "#ERR#" marks it as absent and skips the
		// row. When present, the row is disabled if bit 8 of EXTERNAL_LINKS_ENABLED is clear.
		developerLine = strings.getString( 1752002663);
		if (!developerLine.equals("#ERR#")) {
			ItemData data = new ItemData(new LiteralPart(developerLine), layout2);
			data.text = developerLine;
			cube = scene.createEffectInternal(12, data);
			if (!settings.isBitSet("EXTERNAL_LINKS_ENABLED", 8)) {
				cube.getOrCreateGroup().setEnabled(false);
			}
			animator.applyTo(cube);
		}
		label = uiScene.getText();
		label.attach(FormatPart.SPACE, layout2, 36);
		animator.applyTo(label);
	}

	@Override
	protected SceneNode createExtraNode() {
		UiScene uiScene = getSceneContext();
		SlotHolder slots = getSlotHolder();
		FloatAnimator animator = (FloatAnimator) uiScene.newObjectOfSubtype(0x1f9, 0);
		addAboutRows(this, animator,
				 getSceneSession().getSettings(),
				getSceneSettings().getSettings(),  uiScene.getEntry(0),
				uiScene.getEntry(2));
		createDefaultOverlay(slots);
		slots.setAltItem(animator);
		return slots;
	}
}
