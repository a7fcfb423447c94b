/*
 * Base for panels drawn over a slot holder whose alternate item is a list container and whose
 * title is an empty label in the line colour. Subclasses add captions and selectable label items,
 * each bound to the background image slot, and reach the container through getRotator.
 */
package app.ui;

import app.scene.ContainerScene;
import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.format.FormatPart;

import ads.item.TextLabel;

import ads.loader.ItemData;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;

public class BasePanel extends ModeNode {
    public BasePanel(MenuScreen state, int w, int h, ViewContext expl) {
        super(state, w, h, expl);
        setOverlay(getOverlayBounds(), 4);
    }

    protected void addCaption() {
        UiScene scene = getSceneContext();
        TextLabel label = scene.getText();
        label.attach(FormatPart.SPACE, getBackgroundImageSlot());
        appendChild(label);
    }


    protected final void addCaptionIfNeeded() {
        // An empty panel gets no caption.
        if (childCount() > 0)
            addCaption();
    }


    protected ListItemWidget createLabelItem(FormatPart part) {
        ListItemWidget result = createEffectInternal(1, new ItemData(part, getBackgroundImageSlot()));
        app.gesture.SceneNode gn = result.getGroup();
        // Mode3 is set to Integer.MIN_VALUE + 1, and the group is made selectable.
        gn.setMode3(-2147483648 + 1);
        gn.setSelectable(true);
        return result;
    }

    public TextLabel createLabel(FormatPart part) {
        UiScene scene = getSceneContext();
        TextLabel result = scene.getText();
        result.attach(part, getBackgroundImageSlot());
        return result;
    }

    protected final ListContainer getRotator() {
        SceneNode t = getParentGroup();
        // Null whenever the parent group is not a SlotHolder; the alternate item is cast to
        // ListContainer.
        return t instanceof SlotHolder ?
                (ListContainer) ((SlotHolder) t).getAltItem() : null;
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene scene = getSceneContext();

        SlotHolder result = getSlotHolder();
        ListContainer form = scene.createListElementWithGap(0, 0, 1, 0.0F);
        TextLabel label = scene.getText();

        // The container becomes the holder's alternate item, which getRotator later reads back.
        result.setAltItem(form);
        label.attach(FormatPart.EMPTY, getOverlayImageSlot());
        label.setChannel(0, ContainerScene.lineColor);
        result.setTitleNode(label);
        return result;
    }
}
