/*
 * An abstract scene that builds a list from a subclass's addNextItem callbacks. createExtraNode
 * calls buildList, which creates a float animator, fills it through fillList and attaches it as
 * the primary layer's alt item before the default overlay is added. The gap between elements
 * defaults to the line height of text style entry 4 and can be changed with setSpacing.
 */
package app.scene;

import app.scene4.BaseGameScene;
import ads.config.AppEngine;
import ads.loader.FloatAnimator;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public abstract class GeneratedListScene extends BaseGameScene {
    private float spacing;
    private boolean autoAdvance;

    public GeneratedListScene(MenuScreen context, int x, int y, ItemRef ref) {
        super(context, x, y, ref);
        // autoAdvance is set to true here and not changed in this class, so fillList takes the
        // one-element-per-item path.
        this.autoAdvance = true;
        this.initOverlayBBox();
        TextLayout style = context.getEntry(4);
        float lineHeight = style.getLineHeight();
        this.setSpacing(lineHeight);
    }

    protected void fillList(FloatAnimator floatAnimator) {
        UiScene groupGenerator = this.getSceneContext();
        int i = 0;
        boolean moreItems = true;
        // In auto-advance mode, each pass creates a new list element and asks for item i; the loop
        // stops when addNextItem returns false. Otherwise a single element takes every item and
        // the loop runs once.
        while(moreItems) {
            ListContainer element = groupGenerator.createListElementWithGap(0, 0, 0, 0.0f);
            TextLayout textLayout = element.getSource();
            if(this.autoAdvance) {
                moreItems = this.addNextItem(i, element, textLayout);
            } else {
                this.addAllItems(element, textLayout);
                moreItems = false;
            }

            floatAnimator.applyTo(element);
            // The gap is applied only when another element follows and is skipped when the spacing
            // is zero, so no gap trails the last element.
            if(moreItems) {
                float spacing = this.spacing;
                if(spacing != 0f) {
                    floatAnimator.setValue(spacing);
                }
            }
            ++i;
        }
    }

    protected abstract boolean addNextItem(int index, ChildContainer container, TextLayout textLayout);

    protected void addAllItems(ChildContainer container, TextLayout element) {
        boolean result = true;
        // Indices 0, 1, 2 and so on are requested until one call returns false. That final call is
        // still made, so the subclass must accept an index just past its last item.
        for(int i = 0; result; ++i) {
            result = this.addNextItem(i, container, element);
        }
    }

    protected SlotHolder buildList(AppEngine engine) {
        SlotHolder slotRoot = this.getPrimaryLayer();
        UiScene sceneContext = this.getSceneContext();
        FloatAnimator floatAnimator = (FloatAnimator)sceneContext.newObjectOfSubtype(0x1F9, 0);
        this.fillList(floatAnimator);
        slotRoot.setAltItem(floatAnimator);
        return slotRoot;
    }

    public void setSpacing(float space) {
        this.spacing = space;
    }

    @Override
    protected SceneNode createExtraNode() {
        AppEngine engine = this.getSceneSession();
        SlotHolder slotRoot = this.buildList(engine);
        this.createDefaultOverlay(slotRoot);
        return slotRoot;
    }
}
