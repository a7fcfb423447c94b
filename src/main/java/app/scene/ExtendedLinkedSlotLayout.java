/*
 * Builds the source group as a sequence of frame indices chosen from a store product's state and
 * provider. Groups of more than three pieces get extra width. Pieces 3 and 4 are also aligned
 * horizontally with pieces 0 and 2 after the base layout has placed the caps.
 */
package app.scene;

import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.loader.IndexedItemData;
import ads.sort.ValueHolder;
import ads.util.IntBlockList;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import app.store.Provider;
import app.store.StoreProduct;
import app.transform.Transform;

public class ExtendedLinkedSlotLayout extends LinkedSlotLayout {
    public ExtendedLinkedSlotLayout(MenuScreen sceneContext, int gridDimensions, int sideBounds) {
        super(sceneContext, gridDimensions, sideBounds);
    }

    @Override
    protected SceneNode createSourceGroup(TrackGroup data, ValueHolder holder) {
        IndexedItemData keyItem = (IndexedItemData)holder;
        StoreProduct product = keyItem.getTarget();
        int providerIndex = keyItem.getIndex();
        Provider provider = product.getProvider(providerIndex);
        MenuScreen sceneContext = (MenuScreen)this.getOwner();
        int activeSet = data.getBaseOffset(0);
        // The buffer is sized from base offset 0 of the track group and seeded by addSequence
        // before any product-specific entries are appended.
        IntBlockList sequenceBuffer = new IntBlockList(activeSet, 0);
        sequenceBuffer.addSequence(0, 3, 0, 1);
        // Only a product in state 0 gets extra entries. A provider other than NATIVE adds 4 for
        // REWARDED_VIDEO and 3 otherwise. A product name starting with levelset_key_open then adds
        // 5. For example, provider "BANNER" with name "levelset_key_open_2" appends 3, then 5.
        if(product.getState() == 0) {
            String providerName = provider.getName();
            if(!providerName.equals("NATIVE")) {
                if(providerName.equals("REWARDED_VIDEO")) {
                    sequenceBuffer.add(4);
                }
                else {
                    sequenceBuffer.add(3);
                }
                String unlockIcon = product.getName();
                if(unlockIcon.startsWith("levelset_key_open")) {
                    sequenceBuffer.add(5);
                }
            }
            // controlCount is fixed at 3, so the buffer is cut to activeSet whenever activeSet is
            // below 3; for example, activeSet 2 gives size 2. This happens only in state 0.
            int controlCount = 3;
            if(controlCount > activeSet) {
                sequenceBuffer.setSize(activeSet);
            }
        }
        return sceneContext.createSequenceGroup(data, 1, sequenceBuffer);
    }

    @Override
    protected float adjustWidth(float width) {
        // With more than three pieces, the base adjustment is skipped and two widths of the
        // label's '0' glyph are added instead. A glyph width of 12 turns width 100 into 124.
        return this.childAt(0).getChildrenCount() <= 3 ? super.adjustWidth(width) : width + ((TextLabel)this.childAt(1)).getRenderer().charWidth('0') * 2f;
    }

    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        // The base class has already placed the caps and stretched the center, so the x positions
        // of pieces 0 and 2 read below are final.
        super.onBoundsChanged(bounds);
        SceneNode sourceGroup = this.childAt(0);
        int childCount = sourceGroup.getChildrenCount();
        if(childCount > 3) {
            SceneNode childLeft = sourceGroup.childAt(0);
            SceneNode trailingChild = sourceGroup.childAt(3);
            Transform trailingTransform = trailingChild.getTransformSynced();
            float leftOffset = childLeft.getLocalTransform().getAxis(0);
            // Piece 3 takes the x translation of piece 0, and piece 4 (when present) that of piece
            // 2, so the extra pieces sit on the left and right caps.
            trailingTransform.setTranslationAxis(0, leftOffset);
            if(childCount > 4) {
                SceneNode childRight = sourceGroup.childAt(2);
                SceneNode trailTransform = sourceGroup.childAt(4);
                Transform trailTransform1 = trailTransform.getTransformSynced();
                float rightOffset = childRight.getLocalTransform().getAxis(0);
                trailTransform1.setTranslationAxis(0, rightOffset);
            }

            // The group is re-marked and reset after the move so that its bounds include the
            // repositioned pieces.
            sourceGroup.markNeedsUpdate();
            sourceGroup.reset();
        }
    }
}
