/*
 * Container scene that displays one store product. setLevel stores the product and creates child
 * 530 wrapping it, and that child becomes levelSprite. buildSpriteTree places optional text, icon,
 * footer, stats and a list layout of items into fixed child indices of a sized sprite group.
 * buildSpriteTreeFromLevel derives the stats item and one cost item per provider from the product,
 * then delegates to buildSpriteTree. shouldDismiss activates levelSprite when child 6 of the
 * parent group is chosen.
 */
package ads.auction;

import app.format.FormatPart;
import app.scene.ContainerScene;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import app.store.StoreProduct;
import ads.collections.IntPairSet;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.loader.GameScene;
import ads.loader.IndexedItemData;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.UiScene;
import ads.util.ObjectBlockList;
import ui.layout.ListLayout;

/**
 * Shows one store product as its level. The level is set only when the ref value is a
 * StoreProduct; otherwise level and levelSprite stay null until setLevel is called.
 */
public class LevelDisplayScene extends ContainerScene {
    /**
     * A single flag pair, handed to setSlotBuffer directly rather than wrapped in a new set.
     */
    private static final IntPairSet DEFAULT_FLAGS = new IntPairSet(new int[] {508, 24 });
    private StoreProduct level;
    private GameScene levelSprite;

    public LevelDisplayScene(MenuScreen screen, int width, int height, ItemRef ref) {
        super(screen, width, height, ref);
        setAt(3, 16388);
        clearSecondaryIds();
        resetOpenerType();
        setZOrder(7);
        setSlotBuffer(0, DEFAULT_FLAGS);
        Object handle = ref.value;
        if (handle instanceof StoreProduct) {
            setLevel((StoreProduct) handle);
        }
    }

    /**
     * Child indices are fixed: title 1, icon 2, subtitle 3, footer 4, detail 5, stats 6, item list
     * 7. A null optional part leaves its index empty. title is attached without a null check, so
     * it is required.
     */
    public SceneNode buildSpriteTree(RasterImage image, ImageFragment fragment,
            SceneNode icon, FormatPart title, FormatPart subtitle, FormatPart detail,
            SceneNode footer, ListItemWidget statsItem, ObjectBlockList itemList) {
        UiScene uiScene = getSceneContext();
        SceneNode levelOrders = uiScene.createSpriteSized(8, false);
        levelOrders.setAt(2, 128);
        TextLabel titleLabel = uiScene.getText();
        titleLabel.attach(title, uiScene.getEntry(20), 36);
        titleLabel.setAt(3, 16);
        levelOrders.setChildAt(1, titleLabel);
        if (subtitle != null) {
            TextLabel subtitleLabel = uiScene.getText();
            subtitleLabel.attach(subtitle, uiScene.getEntry(21), 36);
            subtitleLabel.setAt(2, 16);
            levelOrders.setChildAt(3, subtitleLabel);
        }
        if (icon != null) {
            levelOrders.setChildAt(2, icon);
        }
        if (detail != null) {
            TextLabel detailLabel = uiScene.getText();
            detailLabel.attach(detail, uiScene.getEntry(22), 36);
            levelOrders.setChildAt(5, detailLabel);
        }
        if (footer != null) {
            levelOrders.setChildAt(4, footer);
        }
        if (statsItem != null) {
            levelOrders.setChildAt(6, statsItem);
        }
        if (itemList != null) {
            int itemCount = itemList.size();
            // The list layout is sized for all items up front. Every element of itemList is cast
            // to SceneNode, so the list may hold only scene nodes.
            ListLayout listLayout = (ListLayout) uiScene.newObject(23);
            listLayout.initCapacity(itemCount, false);
            listLayout.setListAxis(1, 0.0F, 36);
            for (int index = 0; index < itemCount; index++) {
                SceneNode nextItem = (SceneNode) itemList.get(index);
                listLayout.addChild(nextItem);
            }
            levelOrders.setChildAt(7, listLayout);
        }
        return levelOrders;
    }

    public SceneNode buildSpriteTreeFromLevel(StoreProduct product, RasterImage image,
            ImageFragment fragment, SceneNode icon, FormatPart title, FormatPart subtitle,
            FormatPart detail, SceneNode footer) {
        // The stats item wraps the whole product, and each provider index gets its own cost item.
        // For example, 3 providers produce items for indices 0, 1 and 2, in that order.
        ListItemWidget statsListItem = createEffectInternal(24, ItemData.fromValue(product));
        int size = product.getProviderCount();
        ObjectBlockList itemCosts = new ObjectBlockList(size);
        for (int count = 0; count < size; count++) {
            itemCosts.add(createEffectInternal(23, new IndexedItemData(product, count)));
        }
        return buildSpriteTree(image, fragment, icon, title, subtitle, detail, footer, statsListItem, itemCosts);
    }

    protected final StoreProduct getLevel() {
        return level;
    }

    /**
     * Adds half a unit, so 12.6 becomes 13.1, which truncates to 13.
     */
    protected float roundPosition(float width) {
        return width + 0.5F;
    }

    protected final void setLevel(StoreProduct level) {
        this.level = level;
        // Each call creates a new child 530 and overwrites levelSprite. Calling it twice therefore
        // leaves two children, with only the latest one referenced.
        levelSprite = createChild(530, 0, ItemRef.wrap(level));
    }

    @Override
    protected boolean shouldDismiss(SceneNode node) {
        boolean dismiss = super.shouldDismiss(node);
        // Handled only when the superclass did not dismiss. Choosing child 6 activates
        // levelSprite, which is null unless a product was set through the constructor or setLevel.
        if (!dismiss && node == getParentGroup().childAt(6)) {
            getRootHandler().activate(levelSprite);
            dismiss = true;
        }
        return dismiss;
    }
}
