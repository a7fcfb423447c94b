/*
 * Shows a title and a text block, optionally with a footer item. ItemRef.value holds either an
 * int[] of three string ids, from ofResIds or ofResIdsWithFlag, or a String[] of title and text,
 * from ofStrings. For the String[] form, footer is "#ERR#".
 */
package app.scene;

import ads.item.TextLabel;
import ads.loader.FloatAnimator;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.resid.StringTable;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class TitledTextScene extends ContainerScene {
	private final String title;

	private final String text;

	private final String footer;

	public TitledTextScene(MenuScreen screen, int idx, int idx2, ItemRef info) {
		super(screen, idx, idx2, info);
		Object extra = info.value;
		// Ids are resolved once at construction, and any payload that is not an int[] is cast to
		// String[].
		if (extra instanceof int[]) {
			StringTable strings = getSceneContext().getStringTable();
			int[] textIds = (int[]) extra;
			title = strings.getString(textIds[0]);
			text = strings.getString(textIds[1]);
			footer = strings.getString(textIds[2]);
		} else {
			String[] textIds = (String[]) extra;
			title = textIds[0];
			text = textIds[1];
			footer = "#ERR#";
		}
		setSceneName("SceneTitledText");
	}

	public static ItemRef ofResIds(int title, int text) {
		// The sentinel 0x23232323 fills the third slot, which is later looked up as the footer's
		// string id.
		return ofResIdsWithFlag(title, text, 0x23232323);
	}

	public static ItemRef ofResIdsWithFlag(int title, int text, int flag) {
		return ItemRef.wrap(new int[] { title, text,flag});
		
	}

	public static ItemRef ofStrings(String title, String text) {
		return ItemRef.wrap(new String[] { title, text });
	}

	/**
	 * Both branches of createExtraNode read the body through this method, so a subclass can change
	 * what is shown.
	 */
	protected String getText() {
		return text;
	}

	@Override
	protected SceneNode createExtraNode() {
		UiScene uiScene = getSceneContext();
		SlotHolder slots = getSlotHolder();
		FloatAnimator animator = (FloatAnimator) uiScene.newObjectOfSubtype(0x1f9, 0);
		TextLayout layout = uiScene.getEntry(3);
		TextLayout layout2 = uiScene.getEntry(4);
		TextLabel label = uiScene.getText();
		label.attach(new LiteralPart(title), layout, 36);
		animator.applyTo(label);
		SceneNode node;
		// With a footer, a newline label is added, then an effect item of type 0 whose literal is
		// the body and whose data.text is the footer. Without one, a single label holds the body
		// with one newline before it and two after.
		if (!footer.equals("#ERR#")) {
			label = uiScene.getText();
			label.attach(FormatPart.NEWLINE, layout2, 36);
			animator.applyTo(label);

			ItemData data = new ItemData(uiScene.createLiteral(getText()));
			data.text = footer;
			node = createEffectInternal(0, data);
		} else {
			label = uiScene.getText();
			node = label;
			label.attach(new LiteralPart("\n" + getText() + "\n\n"),
					layout2, 36);
		}
		animator.applyTo(node);
		animator.setValueFromTable(4, layout2);
		createDefaultOverlay(slots);
		slots.setAltItem(animator);
		return slots;
	}
}
