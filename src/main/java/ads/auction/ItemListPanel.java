/*
 * Shows one bid item per page of a paged scene, reading item coordinate pairs from the IntPairSet
 * held in the item reference. Each page is a group of three children built by buildItemGroup: a
 * sprite in slot 0 and two text labels in slots 1 and 2. onBoundsChanged relies on that slot order
 * when it casts the children and stacks them vertically. Page indices map directly to item
 * indices, and an index at or past the item count yields no page. A mode of 0 turns wrap-around
 * off and enables finishing, a mode of 1 turns wrap-around on, and other values change neither
 * setting.
 */
package ads.auction;

import app.scene.PagedScene;
import app.scene5.SceneNode;
import app.geom3d.BoundingBox;
import app.transform.Transform;
import ads.collections.IntPairSet;
import ads.loader.InputHandler;
import ads.loader.ItemRef;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.TextLabel;
import ads.request.Choice;
import ads.util.AbstractBlockList;

public class ItemListPanel extends PagedScene {
    private final IntPairSet items;

    public ItemListPanel(AbstractLevelScene abstractLevelScene, int i, int i2, ItemRef itemRef) {
        super(abstractLevelScene, i, i2, itemRef);
        // itemRef.value must be an IntPairSet, or this cast throws.
        this.items = (IntPairSet) itemRef.value;
        // The same set is registered as slot buffer 0 of the superclass, so the paging base and
        // this class read one shared item list.
        setSlotBuffer(0, this.items);
        initOverlayBBox();
        if (i2 == 0) {
            setWrapAround(false);
            setFinishEnabled(true);
        } else if (i2 == 1) {
            setWrapAround(true);
        }
    }

    private final IntPairSet getItems() {
        return this.items;
    }

    // Places the label's center at (x, y) and shrinks it to fit within f4.
    private void layoutItem(TextLabel textLabel, float x, float y, float f4) {
        // Only shrinks and never enlarges. A label 200 wide with a limit of 100 gets scale 0.5,
        // while one 80 wide keeps its current scale.
        float width;
        BoundingBox boundingBoxGetBoundsNode = textLabel.getBoundsNode();
        Transform transformSynced = textLabel.getTransformSynced();
        float sizeX = boundingBoxGetBoundsNode.getSizeX();
        transformSynced.setTranslation(x, y, 0.0f);
        if (sizeX > f4) {
            width = f4 / sizeX;
            transformSynced.setScaleXY(width);
        }
    }

    @Override // app.scene.PagedScene
    protected SceneNode createPage(int i) {
        // An out-of-range page returns null instead of a group.
        int iToItemIndex = toItemIndex(i);
        if (iToItemIndex == -1) {
            return null;
        }
        return buildItemGroup(iToItemIndex);
    }

    @Override // app.scene.PagedScene
    protected int getPageCount() {
        return countItems();
    }

    protected SceneNode buildItemGroup(int i) {
        AbstractLevelScene abstractLevelScene = (AbstractLevelScene) getSceneContext();
        IntPairSet itemsRootNode = getItems();
        // The i-th coordinate pair selects the hit object, and the cast fails unless it is a
        // BidItem.
        BidItem bidItem = (BidItem) abstractLevelScene.pickLayerHit(itemsRootNode.firstAt(i), itemsRootNode.secondAt(i));
        Choice item = bidItem.getItem();
        // The group is created with room for three children, which are filled in slot order 0, 1,
        // 2 below.
        SceneNode group = abstractLevelScene.createGroup(3);
        TextLabel iconLabel = abstractLevelScene.getText();
        TextLabel hoverIconLabel = abstractLevelScene.getText();
        ImageFragment contentBitmap = bidItem.getFirstPart();
        QuadSprite sprite = abstractLevelScene.newBuffer(bidItem.firstTypedValue(), contentBitmap, abstractLevelScene.getAverageScale());
        sprite.setAt(2, 32);
        sprite.setMode4(1);
        group.setChildAt(0, sprite);
        iconLabel.attach(item.getIcon(), abstractLevelScene.getEntry(18), 36);
        iconLabel.setAt(3, 16);
        group.setChildAt(1, iconLabel);
        hoverIconLabel.attach(item.getHoverIcon(), abstractLevelScene.getEntry(19), 36);
        hoverIconLabel.setAt(3, 16);
        group.setChildAt(2, hoverIconLabel);
        return group;
    }

    /**
     * A null set counts as zero items, so every page index then maps to -1.
     */
    protected final int countItems() {
        AbstractBlockList itemsRootNode = getItems();
        if (itemsRootNode == null) {
            return 0;
        }
        return itemsRootNode.getBlockCount();
    }

    protected int toItemIndex(int i) {
        // Any index below the item count passes through unchanged.
        if (i < countItems()) {
            return i;
        }
        return -1;
    }

    @Override // app.scene.PagedScene
    protected InputHandler getOpenerTransition() {
        InputHandler openerTransition = super.getOpenerTransition();
        // The superclass transition is reused, with only its pending index set to 3.
        openerTransition.setPendingIndex(3);
        return openerTransition;
    }

    @Override // app.scene.PagedScene
    protected void finishExit() {
        super.finishExit();
    }

    @Override // app.scene.PagedScene, ads.loader.UiScene
    protected void onBeforeOpen() {
        super.onBeforeOpen();
    }

    @Override // app.scene.PagedScene
    protected void onBoundsChanged(BoundingBox boundingBox) {
        super.onBoundsChanged(boundingBox);
        // Layout runs only when the current page maps to an item, because the casts below need the
        // three-child group from buildItemGroup.
        if (toItemIndex(getCurrentPage()) != -1) {
            SceneNode currentPageNode = getCurrentPageNode();
            QuadSprite quadSprite = (QuadSprite) currentPageNode.childAt(0);
            TextLabel textLabel = (TextLabel) currentPageNode.childAt(1);
            TextLabel textLabel2 = (TextLabel) currentPageNode.childAt(2);
            BoundingBox boundsNode = currentPageNode.getBoundsNode();
            // Labels may use at most 95% of the page width before layoutItem scales them down.
            float width = 0.95f * boundsNode.getSizeX();
            // The pooled copy is handed to setBoundsNode before recyclePool releases the pool.
            BoundingBox boundingBoxCopyPooled = BoundingBox.copyPooled(boundsNode);
            // The sprite height is the page width times the region's aspect ratio.
            float sizeX = boundingBoxCopyPooled.getSizeX() * quadSprite.getRegion().getAspectRatio();
            float sizeY = textLabel.getBoundsNode().getSizeY();
            float sizeY2 = textLabel2.getBoundsNode().getSizeY();
            // Vertical stack: label, sprite, label, with equal gaps around them
            float sizeY3 = boundsNode.getSizeY() - sizeX;
            float f = sizeY + sizeY2;
            float f2 = sizeY3 - f;
            // Example: page height 400, sprite height 200 and two labels 40 high leave (400 - 200
            // - 80) / 4 = 30 per gap. The top label is then centered at minY + 30 + 20.
            float f3 = f2 / 4.0f;
            float f4 = boundsNode.minY + f3;
            boundingBoxCopyPooled.minY = 0.0f;
            boundingBoxCopyPooled.maxY = sizeX;
            quadSprite.setBoundsNode(boundingBoxCopyPooled);
            BoundingBox.recyclePool();
            layoutItem(textLabel, boundsNode.getCenterX(), f4 + (sizeY / 2.0f), width);
            float f5 = f4 + sizeY + f3;
            quadSprite.getTransformSynced().setTranslation(boundsNode.getCenterX(), f5 + (sizeX / 2.0f), 0.0f);
            layoutItem(textLabel2, boundsNode.getCenterX(), f5 + sizeX + f3 + (sizeY2 / 2.0f), width);
        }
    }
}
