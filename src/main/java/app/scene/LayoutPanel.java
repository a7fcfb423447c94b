/*
 * Keeps its alternate widget in child slot 3, wrapped either in a MovableActor or in a one-slot
 * container depending on flag 0x800000. On each bounds change it positions items, a title, an
 * ornament, a scroller, a pane and slot 3. Top and bottom padding comes from items pinned to the
 * top or bottom edge, the title, a scroller lying above or below the center, and the pane's
 * height. Slot 3 then fills the height that remains.
 */
package app.scene;

import ads.loader.MovableActor;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.loader.WidgetGroup;
import app.geom3d.BoundingBox;
import app.layout.LayoutUtils;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;
import game.render.RenderUtil;

/**
 * Container with specialized layout for various dialogs.
 */
public class LayoutPanel extends SlotHolder {

    /**
     * Static and shared by every panel; each use in onBoundsChanged overwrites it as a pivot.
     */
    private static final VecF3D scratchVec2 = new VecF3D();

    /**
     * Constructs a new LayoutPanel instance with the specified parameters.
     *
     * @param handler     the scene handler
     * @param width       the width of the panel
     * @param height      the height of the panel
     * @param layoutFlags the layout flags for positioning
     */
    public LayoutPanel(UiScene handler, int width, int height, int layoutFlags) {
        super(handler, width, height);
        set( 0x200000 | layoutFlags | 0x400000);
        getOrCreateGroup().setDefaultFlags(15359);
    }

    @Override
    public SceneNode getAltItem() {
        // Slot 3 holds a MovableActor when bit 0x800000 is set, otherwise a plain container whose
        // child 0 is the widget. setAltItem creates the matching kind, so the bit must not change
        // once slot 3 is filled or the casts fail.
        SceneNode item = getChild(3);
        if (containsAny(0x800000)) {
            return item == null
                    ? null
                    : ((MovableActor) item).getTargetActor();
        }

        return item == null
                ? null
                : item.getChild(0);
    }

    @Override
    public MovableActor getDefaultSkill() {
        // Returns the slot-3 child only in actor mode; container mode returns null.
        SceneNode item = getChild(3);
        return containsAny(0x800000)
                ? (MovableActor) item
                : null;
    }

    @Override
    public void setAltItem(SceneNode widget) {
        // Reuses slot 3 if it is filled. Otherwise it creates the holder matching the flag: an
        // actor from the owner's subtype range with 0x10 cleared and 0x20 set in word 2, or a
        // container with capacity 1 and 0x20 set.
        SceneNode container = getChild(3);
        if (containsAny(0x800000)) {
            MovableActor bean;
            if (container == null) {
                bean = (MovableActor) ((UiScene) getOwner()).newObjectOfSubtype(
                        getRangeMin(), getRangeMax());
                bean.clearAt(2, 0x10);
                bean.setAt(2, 0x20);
                setChildAt(3, bean);
            } else {
                bean = (MovableActor) container;
            }
            bean.canAttach(widget);
        } else {
            if (container == null) {
                container = (SceneNode) ((UiScene) getOwner())
                        .newObject(12);
                container.initCapacity(1, false);
                container.setAt(2, 0x20);
                setChildAt(3, container);
            }
            // Replaces whatever widget was in the container's slot 0.
            container.setChildAt(0, widget);
        }
    }

    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        int count = getItemCount();
        float topHeight = 0;
        float bottomHeight = 0;
        float scale = 1;
        for (int i = 0; i < count; i++) {
            WidgetGroup item = getItemAt(i);
            if (item == null) {
                continue;
            }
            BoundingBox widgetBounds = item.getBoundsNode();
            if (widgetBounds == null) {
                continue;
            }

            // move item to top or bottom
            VecF3D pivot = scratchVec2;
            item.copyAxisTo(pivot);

            // Items with pivot y 0 raise the top padding and items with pivot y 1 raise the bottom
            // padding, each to the tallest such item; top items 20 and 30 tall give topHeight 30.
            // Other pivots add nothing.
            if (!containsAll(2097152)) {
                float height = widgetBounds.getSizeY();
                if (pivot.y == 0) { // top
                    if (height > topHeight) {
                        topHeight = height;
                    }
                } else if (pivot.y == 1) {
                    if (height > bottomHeight) { // bottom
                        bottomHeight = height;
                    }
                }
            }

            // Every item with bounds is positioned by its pivot, whatever the padding flag says.
            SceneNodes.setWorldPosition(item, bounds, pivot, null);
        }

        float padTop = topHeight + 0;
        float padBottom = bottomHeight + 0;

        SceneNode title = getAuxItem(1613);
        if (title != null) {
            int flags = getModifier();
            if (!containsAll(4194304)) {
                float height = title.getBoundsNode().getSizeY();
                // Modifier flag 8 stacks the title on the top padding (30 + 12 gives 42). Flag
                // 0x10 only raises the bottom padding to at least the title height.
                if ((flags & 8) != 0) { // top
                    padTop += height;
                } else if ((flags & 0x10) != 0) {
                    if (height > padBottom) {
                        padBottom = height;
                    }
                }
            }
            VecF3D pivot = scratchVec2;
            LayoutUtils.setAlignment(flags, pivot);
            SceneNodes.setWorldPosition(title, bounds, pivot, null);
        }

        SceneNode ornament = getAuxItem(1612);
        if (ornament != null) {
            BoundingBox ornamentBounds = ornament.getBoundsNode();
            if (ornamentBounds != null) {
                // Centers the ornament's bounds on the panel's bounds; it does not affect the
                // padding.
                ornament.getTransformSynced().setTranslation(
                        bounds.getCenterX() - ornamentBounds.getCenterX(),
                        bounds.getCenterY() - ornamentBounds.getCenterY(),
                        0);
            }
        }

        SceneNode scroller = getChild(8);
        if (scroller != null) {
            BoundingBox scrollerBounds = scroller.getBoundsNode();
            if (scrollerBounds != null
                    && !containsAny(4194304)) {

                Transform transform = scroller.getLocalTransform();
                BoundingBox temp = BoundingBox.obtainPooled();
                temp.copyFrom(scrollerBounds);
                temp.transform(transform);

                // The scroller box is taken through its local transform. Fully above the center,
                // it raises padTop to its maxY. Fully below, it raises padBottom to the gap from
                // its minY to bounds.maxY. Straddling the center, it changes nothing.
                if (temp.maxY < bounds.getCenterY()) {
                    if (temp.maxY > padTop) {
                        padTop = temp.maxY;
                    }
                } else if (temp.minY > bounds.getCenterY()) {
                    float margin = bounds.maxY - temp.minY;
                    if (margin > padBottom) {
                        padBottom = margin;
                    }
                }
            }
        }

        SceneNode pane = getChild(4);
        if (pane != null) {
            BoundingBox paneBounds = pane.getBoundsNode();
            if (paneBounds != null) {
                float boundWidth = bounds.getSizeX();
                float paneWidth = paneBounds.getSizeX();
                Transform transform = pane.getTransformSynced();
                // Only a pane wider than the bounds is scaled. Level 3 scales it uniformly (bounds
                // 200 and pane 400 give 0.5); level 1 scales axis 0 only and leaves scale at 1;
                // other levels leave it as is.
                if (paneWidth > boundWidth) {
                    final int level = getLevel();
                    if (level == 3) {
                        scale = boundWidth / paneWidth;
                        transform.setScaleXY(scale);
                    } else if (level == 1) {
                        transform.setAxisScale(0, boundWidth / paneWidth);
                    }
                }
                // Places the pane's scaled minimum edge padTop below bounds.minY, centered
                // horizontally. Unless flag 1048576 is set, its scaled height is then added to
                // padTop.
                transform.setTranslation(
                        bounds.getCenterX(),
                        bounds.minY + padTop - scale * paneBounds.minY,
                        0);
                if (!containsAny(1048576)) {
                    padTop += scale * paneBounds.getSizeY();
                }
            }
        }

        SceneNode container = getChild(3);
        if (container != null) {
            // Slot 3 starts below the top padding and gets the remaining height; height 300 with
            // padding 60 and 40 leaves 200.
            container.getTransformSynced().setTranslation(
                    bounds.minX, bounds.minY + padTop, 0);
            RenderUtil.setRect(container, 0, 0,
                    bounds.getSizeX(), bounds.getSizeY() - padTop - padBottom);
        }
    }
}
