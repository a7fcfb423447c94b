/*
 * Rating prompt. On open it pauses the game controller. createExtraNode fills the scene's slot
 * holder with a float-animated column: a title, a body text, an optional node of type 598, and a
 * list of three buttons. shouldDismiss reacts to three ids: one opens the audio manager's label as
 * a link and stores RateAppStatus "Rated", one stores "Never", and one only goes back. All three
 * leave through dispatchBack.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.BaseScene;
import ads.config.ItemLookup;
import ads.loader.FloatAnimator;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.item.TextLabel;
import ads.trajectory.GameScreenBase;
import app.format.IntPart;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import text.layout.TextLayout;
import ui.layout.ListLayout;

public class RateAppScene extends ContainerScene
{
    /**
     * Replaces the base FILTER_IDS in slot 0. The pairs cover layers 64, 61 and 62 under 508, the
     * three layers addRateButtons uses, and 598 with 0, the arguments of the optional node in
     * createExtraNode.
     */
    private static final IntPairSet rateButtons;
    /**
     * Passed to setListAxis and to the gap lookup. Nothing in this class sets it to anything but
     * 0, which picks the fixed spacing constant.
     */
    private int selectedIndex;

    public RateAppScene(final MenuScreen ui, final int modeHint, final int typeId, final ItemRef itemRef) {
        super(ui, modeHint, typeId, itemRef);
        this.selectedIndex = 0;
        this.initOverlayBBox();
        this.setSlotBuffer(0, RateAppScene.rateButtons);
    }

    static {
        rateButtons = new IntPairSet(new int[] {508, 64, 508, 61, 508, 62, 598, 0});
    }

    protected void addRateButtons(final ChildContainer childContainer, final TextLayout textLayout) {
        final UiScene ui = this.getSceneContext();
        childContainer.addChild(this.createEffectWithArgs(64, ui.createIntPart(1869308281), textLayout));
        childContainer.addChild(this.createEffectWithArgs(61, ui.createIntPart(1818326117), textLayout));
        childContainer.addChild(this.createEffectWithArgs(62, ui.createIntPart(1852143201), textLayout));
    }

    /**
     * Text layout for the buttons. Subclasses can override it; by default it is the body slot.
     */
    protected TextLayout getFooterArea() {
        return this.getBackgroundImageSlot();
    }

    @Override
    protected SceneNode createExtraNode() {
        final UiScene ui = this.getSceneContext();
        final SlotHolder cachedHolder = this.getSlotHolder();
        final FloatAnimator floatAnimator = (FloatAnimator)ui.newObject(505);
        final TextLayout titleStyle = this.getOverlayImageSlot();
        final TextLayout bodyStyle = this.getBackgroundImageSlot();
        final TextLayout footerArea = this.getFooterArea();
        final IntPart title = ui.createIntPart(1918989413);
        // Half the body line height, applied after each node added to the animator. Example: a
        // line height of 30 gives a gap of 15.
        final float gap = bodyStyle.getLineHeight() / 2.0f;
        // Without flag 8, the title is a label in the column. With it, the title goes to the
        // scene's title part through applyTitlePaint and takes no space in the column.
        if (!this.containsAny(8)) {
            final TextLabel titleLabel = ui.getText();
            titleLabel.attach(title, titleStyle);
            floatAnimator.applyTo(titleLabel);
            floatAnimator.setValue(gap);
        }
        else {
            this.applyTitlePaint(title);
        }
        final TextLabel bodyLabel = ui.getText();
        bodyLabel.attach(ui.createIntPart(1918989428), bodyStyle);
        floatAnimator.applyTo(bodyLabel);
        floatAnimator.setValue(gap);
        // The 598 node may be null, and the column then has no such entry.
        final SceneNode sceneNode = (SceneNode)ui.newObjectWith(598, 0, null);
        if (sceneNode != null) {
            floatAnimator.applyTo(sceneNode);
            floatAnimator.setValue(gap);
        }
        final ListLayout list = (ListLayout)ui.newObject(23);
        float spacing;
        if (this.selectedIndex == 0) {
            spacing = 1.7014117E38f;
        }
        else {
            spacing = this.getSceneContext().getScaledGap("listElementGapIdeal", this.selectedIndex);
        }
        list.setListAxis(this.selectedIndex, spacing, 9);
        // Capacity 3 matches the three buttons added next.
        list.initCapacity(3, true);
        this.addRateButtons(list, footerArea);
        floatAnimator.addNode(list);
        // The animator becomes the alt item of the holder from getSlotHolder, and ContainerScene
        // places that holder as the overlay node.
        cachedHolder.setAltItem(floatAnimator);
        return cachedHolder;
    }

    @Override
    protected void onBeforeOpen() {
        super.onBeforeOpen();
        ((GameScreenBase)this.getSceneSession().getController()).pause();
    }

    @Override
    protected boolean shouldDismiss(final SceneNode sceneNode) {
        boolean handled = super.shouldDismiss(sceneNode);
        if (!handled) {
            final AppEngine engine = this.getSceneSession();
            final BaseScene activeScene = engine.getController();
            // The three ids checked are the values that addRateButtons passes to createIntPart for
            // its first, third and second button, in case order. Ids not listed return the base
            // result unchanged.
            switch (sceneNode.getId()) {
                case 1869308281: {
                    final ItemLookup audioManager = engine.getAudioManager();
                    if (audioManager != null) {
                        final String label = audioManager.getLabel();
                        if (label != null) {
                            engine.openLink(label);
                            // The status is stored only after a label was found and opened.
                            // Without an audio manager or label, the click still counts as handled
                            // but nothing happens.
                            activeScene.getCurrentPage().getPreferences().setString("RateAppStatus", "Rated");
                            this.dispatchBack();
                        }
                    }
                    break;
                }
                case 1852143201: {
                    activeScene.getCurrentPage().getPreferences().setString("RateAppStatus", "Never");
                    this.dispatchBack();
                    break;
                }
                case 1818326117: {
                    this.dispatchBack();
                    break;
                }
                default: {
                    return handled;
                }
            }
            handled = true;
        }
        return handled;
    }
}
