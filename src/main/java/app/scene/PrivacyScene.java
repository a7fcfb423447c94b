/*
 * Builds the privacy screen: a container node holding three text blocks followed by two choice
 * buttons, which becomes the primary layer's alternate item. The text styles are either one shared
 * entry or fonts sized from the screen, depending on a flag of the background glyph. shouldDismiss
 * maps the two choice ids to an AdvertPrivacyStatus preference value and exits the scene. Other
 * anchors are passed through unconsumed.
 */
package app.scene;

import app.scene4.BaseGameScene;
import ads.collections.IntPairSet;
import ads.config.UserPreferences;
import ads.item.TextLabel;
import ads.loader.FloatAnimator;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.resid.StringTable;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import ui.layout.ListLayout;
import strutil.TextUtils;
import text.layout.FontCache;
import text.layout.TextLayout;

/** Privacy scene: shows the privacy text and stores the advert privacy status the user picks. */

public class PrivacyScene extends BaseGameScene {
    /** Add keys. */
    private final static IntPairSet overlayKeys = new IntPairSet( new int[] {508, 80, 508, 81});
	// Hides the sprite layers when set
	private boolean dimmed;
	private int layerSelector = 589505315;

    public PrivacyScene(MenuScreen base, int id, int effectId, ItemRef params) {
        super(base, id, effectId, params);

		if (effectId == 0) {
			setSlotValue( 3, 4);
		}
		applyOverlayBBox( "sceneOverlayBBoxLarge");
		setSlotBuffer( 0, overlayKeys);
    }

    /**
     * Both buttons use effects 80 and 81, the same keys registered in overlayKeys, and share the
     * given text layout; id is not used.
     */
    protected void addOverlayChildren( ChildContainer dialog, TextLayout loader, int id) {
		dialog.addChild( createEffectWithArgs( 80, null, loader));
		dialog.addChild( createEffectWithArgs( 81, null, loader));
    }

	protected TextLayout getOverlayLayer2() {
		// While layerSelector keeps its initial value, the choices use the overlay image slot in
		// overlay mode and entry 8 otherwise; any other value names the entry directly.
		if (layerSelector == 589505315) {
			if (isOverlay()) {
				return getOverlayImageSlot();
			}
			return getSceneContext().getEntry( 8);
		}
		return getSceneContext().getEntry( layerSelector);
	}

	@Override
	protected ListItemWidget createSpriteLayer(int layer, FormatPart text) {
		ListItemWidget slot = super.createSpriteLayer(layer, text);
		if (dimmed) {
			slot.setHidden(true);
		}
		return slot;
	}

	// Create overlay button and dialog.
    @Override protected SceneNode createExtraNode() {
		SlotHolder content;
		UiScene base = getSceneContext();

		content = getPrimaryLayer();
		FloatAnimator parent = (FloatAnimator) base.newObject( 505);
		FontCache minis = base.getFactory();

		TextLayout labels = getBackgroundImageSlot();
		TextLayout inner = getOverlayImageSlot();

		float avail = base.getScreenSize( 1);
		float size_title = 0.04F * avail;
		// Sizes scale with screen size index 1: at 1000 the title gets 40, the body 50 and the
		// info text 30.
		float size_copy = 0.05F * avail;
		float size_info = avail * 0.03F;

		TextLayout title;
		TextLayout copy;
		TextLayout info;

		// When the background glyph carries flag 4096, all three styles share entry 4, and the two
		// buttons are added straight to the node instead of inside a list layout.
		boolean single = labels.getGlyph().containsAny( 4096);
		if (single) {
			title = base.getEntry( 4);
			copy = base.getEntry( 4);
			info = base.getEntry( 4);
		} else {
			title = base.createTextStyle( minis.findGlyph( inner.getGlyph().getFontName()), -4, size_title);
			copy = base.createTextStyle( minis.findGlyph( labels.getGlyph().getFontName()), -4, size_copy);
			info = base.createTextStyle( minis.findGlyph( inner.getGlyph().getFontName()), -4, size_info);
		}
		title.initialize();
		copy.initialize();
		info.initialize();

		FormatPart t = base.createFrameElement( 1633972340);
		float spacer = inner.getBaseSize() / 2.0F;
		// When slot 3 holds all of bits 8, the first text goes to the overlay state and the layer
		// level becomes 3; otherwise it is shown as body text followed by a spacer of half the
		// overlay base size.
		if (containsAllAt( 3, 8)) {
			setOverlayState( t, false);
			content.setLevel( 3);
		} else {
			TextLabel copyNode = base.getText();
			copyNode.attach( t, labels);
			parent.applyTo( copyNode);
			parent.setValue( spacer);
		}

		t = base.createFrameElement( 1633972324);
		TextLabel copyNode = base.getText();
		copyNode.attach( t, title);
		parent.applyTo( copyNode);

		t = base.createFrameElement( 1633972337);
		copyNode = base.getText();
		copyNode.attach( t, copy);
		parent.applyTo( copyNode);

		StringTable cs = getSceneContext().getStringTable();
		String final_string = cs.getString( 1633972333);
		String[] locales = getSceneSession().getPhysicsWorld().getPartnerNames();
		// Partner names, when present, are joined with ", " and formatted into a second string
		// appended after a double space: names A and B give "A, B".
		if (locales != null) {
			String config_text = cs.getString( 1633972336);
			String insert = TextUtils.join( locales, ""+','+" ");
			final_string = TextUtils.joinWithDoubleSpace( final_string, TextUtils.format( config_text, insert));
		}
		copyNode = base.getText();
		copyNode.attach( base.createLiteral( final_string), info);
		parent.applyTo( copyNode);
		parent.setValue( spacer);

		TextLayout choices = getOverlayLayer2();

		if (!single) {
			ListLayout dialog = (ListLayout) base.newObject( 23);
			dialog.setListAxis( 0, 1.7014117E38F, 9);
			dialog.initCapacity( 2, true);
			addOverlayChildren( dialog, choices, 0);
			parent.addChild( dialog);
		} else {
			parent.applyTo( createEffectWithArgs( 80, null, choices));
			parent.applyTo( createEffectWithArgs( 81, null, choices));
		}

		createDefaultOverlay( content);

		content.setAltItem(parent);

		content.getDefaultSkill().setListener( parent);
        return content;
    }

	@Override protected void onBeforeOpen() {
		super.onBeforeOpen();
	}

	@Override protected boolean shouldDismiss(SceneNode anchor) {
		boolean result = super.shouldDismiss(anchor);
		// Only the two choice ids write the preference and exit; any other id returns the base
		// result unchanged.
		if (!result) {
			int id = anchor.getId();
			String status;
			if (id == 1633972334) {
				status = "PrivacyStatusNonPersonalized";
			} else if (id == 1633972345) {
				status = "PrivacyStatusPersonalized";
			} else {
				return result;
			}
			UserPreferences settings = getSceneSettings().getCurrentPage().getPreferences();
			settings.put( "AdvertPrivacyStatus", status);
			finishExit();
			result = true;
		}
		return result;
	}
}
