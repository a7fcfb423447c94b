/*
 * An overlay scene for one theme, whose index is the Integer in the ref's value. The constructor
 * sets slot buffer 0 to THEME_PAIRS plus (600, themeId) and sets background and overlay text from
 * strings whose ids are derived from the theme index. createContent builds the subtype-600 item
 * for the theme. Choosing a node of type 508 and subtype 63 sets the engine title from a
 * theme-specific raw string and releases the primary layer.
 */
package app.scene;

import ads.loader.ItemRef;
import ads.collections.IntPairSet;
import app.resid.ResourceIds;
import app.resid.StringTable;
import ads.loader.UiScene;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import ads.item.TrackGroup;
import ads.config.AppEngine;
import strutil.TextUtils;

public class ThemeScene
        extends BaseOverlayScene {
    public ThemeScene(MenuScreen context, int subType, int id,
                      ItemRef ref) {
        super(context, subType, id, ref, true);
        Object value = ref.value;
        // A non-Integer value, including null, selects theme 0.
        themeId = value instanceof Integer ?
                ((Integer) value).intValue() : 0;
        IntPairSet pairs = new IntPairSet(THEME_PAIRS);
        // The added pair (600, themeId) matches the subtype that createContent instantiates.
        pairs.add(600, 0 + themeId);
        setSlotBuffer(0, pairs);
        StringTable strings = context.getStringTable();
        String key = strings.getValueAt(
                ResourceIds.makeIdAt(1868640304, themeId));
        String desc = strings.getValueAt(
                ResourceIds.makeIdAt(1868836912, themeId));
        if (key != null) {
            // A key containing a format specifier is formatted with string 1634759785 as its
            // argument. A missing key leaves no background paint.
            if (TextUtils.hasFormatSpecifier(key)) {
                String fmt = strings.getString(1634759785);
                key = TextUtils.format(key, fmt);
            }
            setBackgroundPaint(context.createLiteral(key));
        }
        if (desc != null) {
            setOverlayPaint(context.createLiteral(desc));
        }
    }

    public static ItemRef createThemeRef(int themeIndex) {
        // The boxed Integer is what the constructor unwraps into themeId.
        return ItemRef.wrap(new Integer(themeIndex));
    }

    @Override
    protected void applyContent(ChildContainer container) {
        container.addChild(createEffectWithArgs(63,
                getSceneContext().createFrameElement(1819567983), getBorderImage()));
    }

    @Override
    protected SceneNode createContent() {
        UiScene ui = getSceneContext();
        TrackGroup part = (TrackGroup) ui.newObjectOfSubtype(600, 0 + themeId);
        return ui.newBufferFor(part, ui.getAverageScale());
    }

    @Override
    protected boolean shouldDismiss(SceneNode node) {
        boolean handled = super.shouldDismiss(node);
        // A 508/63 node is always reported as handled, but the layer is released only when a title
        // string exists.
        if (!handled && node.first() == 508 &&
                node.second() == 63) {
            AppEngine engine = getSceneSession();
            String title = engine.getScreen().getStringTable().getRawString(
                    ResourceIds.makeIdAt(1869951024, themeId));
            if (title != null) {
                engine.setTitle(title);
                releaseLayer(getPrimaryLayerSet());
            }
            handled = true;
        }
        return handled;
    }

    private static final IntPairSet THEME_PAIRS =
            new IntPairSet(new int[]{508, 57});
    private int themeId;
}
