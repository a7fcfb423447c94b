/*
 * Lists every language the session's localized resources offer and stores the one the user picks
 * as the LOCALE preference. createExtraNode builds the list with one item per language, named by
 * the hash of its locale string. shouldDismiss turns the picked item's id back into a locale
 * string. setSelectedIndex and setListDirection only matter if called before createExtraNode reads
 * them.
 */
package app.scene;

import app.scene4.BaseGameScene;
import ads.collections.IntPairSet;
import ads.loader.ItemRef;
import ads.loader.Spot;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.locale.LocaleUtil;
import app.scene5.SceneNode;
import text.layout.TextLayout;

/** Language Scene allows a different locale to be selected. */
public class LanguageScene extends BaseGameScene {

	/** Add keys. */
	private final static IntPairSet overlayKeys = new IntPairSet( new int[] {508, 86});
	private int listDirection = 1;
	private int selectedIndex = -1;


	public LanguageScene( MenuScreen container, int effectId, int id, ItemRef param) {
		super( container, effectId, id, param);
		setSceneName( "SceneAppLanguage");
		initOverlayBBox();
		// The container attribute replaces the field's default of 1 as the list axis.
		listDirection = container.getAttributes().getInt( "listDirectionDefault");
		setSlotBuffer( 0, overlayKeys);
}
	public void setSelectedIndex( int index) {
		selectedIndex = index;
	}

	public void setListDirection( int dir) {
		this.listDirection = dir;
	}

	@Override
	protected SceneNode createExtraNode() {
		UiScene base = getSceneContext();
		SlotHolder layers = getSlotHolder();

		ListContainer list = base.createListElementFor( 0, new Spot( 0, listDirection, base.getScaledGap("listElementGapIdeal", listDirection)));
		layers.setAltItem( list);
		String[] locales = getSceneSession().getLocalizedResources().getLanguages();
		TextLayout custom;
		// -1 means no entry was chosen, so items fall back to the list's own text layout.
		if (selectedIndex != -1) {
			custom = base.getEntry( selectedIndex);
		} else {
			custom = list.getSource();
		}
		FormatPart labelElement = base.createFrameElement( 1818324583);
		renderIfVisible( layers, labelElement);

		for (int index =0; index<locales.length; index++) {
			// The same hash serves as the frame element id for the label and as the item's name
			// hash.
			int value = LocaleUtil.localeHash( locales[index]);
			labelElement = base.createFrameElement( value);
			ListItemWidget item = createEffectWithArgs( 86, labelElement, custom);
			item.setNameHash( value);
			getRootHandler().dispatchTo( item);
			list.addChild( item);
		}

		createDefaultOverlay( layers);
		return layers;
	}

	@Override protected boolean shouldDismiss( SceneNode anchor) {
		boolean isValid = super.shouldDismiss( anchor);
		// Any anchor the base scene leaves unhandled is taken as a language choice and consumed.
		if (!isValid ) {
			String key = LocaleUtil.localeFromId( anchor.getId());
			getSceneSettings().getCurrentPage().getPreferences().put( "LOCALE", key);
			isValid = true;
		}
		return isValid;
	}

}
