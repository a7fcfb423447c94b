/*
 * Draws one rectangle of an image, pairing a source rectangle (originX/Y and baseWidth/Height)
 * with a destination box kept in bounds. drawRect, drawRegion, drawFull, drawScaled and the
 * fragment helpers all end in setGeometry. setGeometry stores the source, places the destination
 * with LayoutUtils.placeRect around the pivot, and negates it unless containsAnyAt(4, 4) holds. It
 * flags an update only when the box changed, and its first call also records baseRect. paint hands
 * the source rectangle to Graphics, either at its own size or scaled to the target. setIndex and
 * onFloatValue choose another grid cell while keeping the current box and pivot.
 */
package ads.item;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import app.transform.Transform;

/**
 * Sprite drawing a single image region as a quad
 */

public class QuadSprite extends FrameSprite {

    /**
     * Shared by all instances; setGeometry fills it and copies it into bounds, so it holds nothing
     * between calls.
     */
    private static final BoundingBox2 tempRect = new BoundingBox2();
    /**
     * Stays null until updateRect builds it or a copy brings one along. setGeometry writes it only
     * on its first call, and only if it exists.
     */
    private BoundingBox2 drawRect;
    private float originX;
    private float originY;
    private float baseWidth;
    private float baseHeight;
    /**
     * Destination box from the first setGeometry call; later calls leave it as it is.
     */
    private BoundingBox2 baseRect = new BoundingBox2();
    /**
     * Set by the first setGeometry call, so baseRect and drawRect are recorded only once.
     */
    private boolean initialized;

    protected QuadSprite(ImageLoader h, int i, int mode, int axisSpec) {
        super(h, i, mode, axisSpec);

        setAt(2, 260);
        // Mode 0 makes combineBounds use bounds unchanged.
        setMode4(0);
    }

    public QuadSprite(QuadSprite sprite) {
        super(sprite);

        originX = sprite.originX;
        originY = sprite.originY;
        baseWidth = sprite.baseWidth;
        baseHeight = sprite.baseHeight;
        // Each box is copied, so the two sprites do not share boxes.
        drawRect = BoundingBox2.copyOf(sprite.drawRect);
        baseRect = BoundingBox2.copyOf(sprite.baseRect);
        initialized = sprite.initialized;
    }

    public static void regionToRect(GridFrame region, int index, float scale, BoundingBox2 result) {
        // Uses the region's left and top plus one cell's width and height, all times scale: left
        // 10, a cell 20 wide and scale 2 give X 20..60.
        float minX = region.getLeft();
        float minY = region.getTop();
        float maxX = minX + region.getCellWidth();
        float maxY = minY + region.getCellHeight();

        result.setBounds(minX * scale, minY * scale, maxX * scale, maxY * scale);
    }

    public static void fragmentToRect(ImageFragment fragment, float scale, BoundingBox2 result) {
        // The fragment's flags fill the index slot, and the fragment's own scale multiplies the
        // given one.
        regionToRect(fragment.getImage(), fragment.getFlags(), fragment.getScale() * scale, result);
    }

    @Override
    public void setMode4(int m) {
        super.setMode4(m);
    }

    @Override
    public void onFloatValue(float value) {
        final int c = getCount();
        // A value below 1 picks a cell in proportion and anything from 1 up picks the last one:
        // with 4 cells, 0.6 gives 2 and 1.0 gives 3.
        int region = (value < 1) ? (int) (value * c) : (c - 1);
        // Both corners are shifted by the box size times the pivot before drawRect places the box
        // again with the same pivot.
        float sx = (bounds.maxX - bounds.minX) * pivotX;
        float sy = (bounds.maxY - bounds.minY) * pivotY;
        drawRect(region, frameIndex, bounds.minX + sx, bounds.minY + sy, bounds.maxX + sx, bounds.maxY + sy, pivotX, pivotY);
    }

    public void updateRect() {
        // Builds a new box from the current source: origin (8, 4) and size 16 by 16 give X 8..24
        // and Y 4..20.
        drawRect = new BoundingBox2();
        drawRect.minX = originX;
        drawRect.minY = originY;
        drawRect.maxX = drawRect.minX + baseWidth;
        drawRect.maxY = drawRect.minY + baseHeight;
    }

    public final void copyBaseRect(BoundingBox2 dest) {
        dest.copyFrom(baseRect);
    }

    public void drawRegion(RasterImage image, int i2, GridFrame frame, int i3, BoundingBox2 rect, float scale, float px, float py) {
        // Without a grid, a null rect draws the whole image at scale. Otherwise the whole image is
        // the source and rect times scale is the destination.
        if (frame == null) {
            if (rect == null) {
                drawFull(image, i2, scale, px, py);
            } else {
                setGeometry(image, 0, 0, image.getWidth(), image.getHeight(), i2, rect.minX * scale, rect.minY * scale, rect.getWidth() * scale, rect.getHeight() * scale, px, py);
            }
        } else {
            // With a grid, cell i3 becomes the only cell of the window, so drawRect is asked for
            // frame 0.
            setRegionRange(image, frame, i3, 1);

            float minX, minY, maxX, maxY;
            if (rect == null) {
                minX = 0;
                minY = 0;
                maxX = image.getWidth() * scale;
                maxY = image.getHeight() * scale;
            } else {
                minX = rect.minX * scale;
                minY = rect.minY * scale;
                maxX = rect.maxX * scale;
                maxY = rect.maxY * scale;
            }

            drawRect(0, i2, minX, minY, maxX, maxY, px, py);
        }
    }

    public void drawScaled(float offset, float scale) {

        BoundingBox2 dr = BoundingBox2.obtain();
        BoundingBox2 br = BoundingBox2.obtain();

        dr.copyFrom(drawRect);
        // Both boxes are trimmed the same way, right edge to lerpX(offset) and top edge to lerpY(1
        // - scale), so source and destination shrink together; the stored boxes are left
        // unchanged.
        dr.maxX = dr.lerpX(offset);
        dr.minY = dr.lerpY(1.0f - scale);

        br.copyFrom(baseRect);
        br.maxX = br.lerpX(offset);
        br.minY = br.lerpY(1.0f - scale);

        // Passes index 0 and pivot (0, 0), so this call resets frameIndex and the pivot.
        setGeometry(getImage(), dr.minX, dr.minY, dr.getWidth(), dr.getHeight(), 0, br.minX, br.minY, br.getWidth(), br.getHeight(), 0, 0);

        BoundingBox2.setPoolSize(2);
    }

    public void setGeometry(RasterImage image, float x, float y, float bw, float bh, int index, float bx, float by, float bwidth, float bheight, float px, float py) {
        setImage(image);

        originX = x;
        originY = y;
        baseWidth = bw;
        baseHeight = bh;
        setFrameIndex(index);

        // Only the first call records baseRect, and drawRect if it exists; later calls change the
        // source and bounds but not these boxes.
        if (!initialized) {
            initialized = true;
            if (drawRect != null) {
                drawRect.minX = x;
                drawRect.minY = y;
                drawRect.maxX = drawRect.minX + bw;
                drawRect.maxY = drawRect.minY + bh;
            }
            baseRect.minX = bx;
            baseRect.minY = by;
            baseRect.maxX = baseRect.minX + bwidth;
            baseRect.maxY = baseRect.minY + bheight;
        }

        BoundingBox2 rect = tempRect;
        LayoutUtils.placeRect(bx, by, bwidth, bheight, px, py, index, rect);

        // Must match the negation in combineBounds so both report the same orientation.
        if (!containsAnyAt(4, 4)) {
            rect.negate();
        }

        // markNeedsUpdate runs only when the placed box differs, so repeating the same geometry
        // triggers no update.
        if (!bounds.equalsBox(rect)) {
            bounds.copyFrom(rect);
            markNeedsUpdate();
        }
        // The pivot is stored after placement; setIndex and onFloatValue reuse it.
        pivotX = px;
        pivotY = py;
    }

    public void drawFull(RasterImage image, int index, float offset, float pivotX, float pivotY) {
        int imageWidth = image.width;
        int imageHeight = image.height;

        // offset scales only the destination; the source stays at the image's full pixel size.
        setGeometry(image, 0, 0, imageWidth, imageHeight, index, 0, 0, imageWidth * offset, imageHeight * offset, pivotX, pivotY);
    }

    public final void drawFragment(RasterImage image, ImageFragment fragment, float offset) {
        drawFragmentScaled(image, fragment, 0, fragment.getCount(), offset);
    }

    public final void drawFragmentScaled(RasterImage image, ImageFragment fragment, int i2, int i3, float offset) {
        BoundingBox2 rect = BoundingBox2.obtain();
        fragmentToRect(fragment, offset, rect);
        drawFragmentAt(image, fragment, i2, i3, rect);

        BoundingBox2.clearPool();
    }

    public void drawFragmentAt(RasterImage image, ImageFragment fragment, int i2, int i3, BoundingBox2 rect) {
        GridFrame baseImage = fragment.getBaseImage();
        // From here on, i2 is an absolute cell of baseImage.
        i2 = fragment.absoluteIndex(i2);

        int c = baseImage.getCount();
        // When only part of the grid is drawn, the grid is cut to i3 cells from i2 and the frame
        // becomes 0. When i3 equals the full count, i2 stays as the frame.
        if (i3 != c) {
            baseImage = baseImage.subdivide(i2, i3);
            i2 = 0;
        }
        setImageRegion(image, baseImage);
        // Passes pivot (0, 0) because rect is already the final box.
        drawRect(i2, fragment.getFlags(), rect.minX, rect.minY, rect.maxX, rect.maxY, 0, 0);
    }

    public final void drawFragmentRect(RasterImage image, ImageFragment fragment, BoundingBox2 rect) {
        drawFragmentAt(image, fragment, 0, fragment.getCount(), rect);
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox inputBox, BoundingBox outputBox) {
        // super gives null when there is no image or the mode is not handled, and only a non-null
        // box is negated.
        BoundingBox result = super.combineBounds(inputBox, outputBox);

        if (result != null) {
            if (!containsAnyAt(4, 4)) {
                result.negate();
            }
        }
        return result;
    }

    @Override
    public void paint(Graphics graphics, Transform transform, int i3) {

        // A swapped index exchanges width and height when the target is compared with the source.
        final boolean rotated = LayoutUtils.isSwapped(frameIndex);
        BoundingBox bb = null;
        float dx = 0;
        float dy = 0;
        float w = 0;
        float h = 0;
        float px = 0;
        float py = 0;

        // When containsAnyAt(3, 1) holds, the target is the bounds node moved by the transform's
        // first two axes, with no pivot. Otherwise baseRect and the stored pivot are used.
        if (containsAnyAt(3, 1)) {
            bb = getBoundsNode();

            dx = transform.getAxis(0);
            dy = transform.getAxis(1);

            // Without a bounds node the target is 0 by 0, which goes to drawScaledRegion unless
            // the source is also empty.
            if (bb == null) {
                w = 0;
                h = 0;
            } else {
                dx += bb.minX;
                dy += bb.minY;
                if (rotated) {
                    w = bb.maxY - bb.minY;
                    h = bb.maxX - bb.minX;
                } else {
                    w = bb.maxX - bb.minX;
                    h = bb.maxY - bb.minY;
                }
            }
        } else {
            dx = baseRect.minX;
            dy = baseRect.minY;
            w = baseRect.maxX - dx;
            h = baseRect.maxY - dy;
            px = pivotX;
            py = pivotY;
        }

        boolean matchSize;
        if (rotated) {
            matchSize = (w == baseHeight && h == baseWidth);
        } else {
            matchSize = (w == baseWidth && h == baseHeight);
        }

        // Matching sizes use the unscaled call: a 32 by 16 source into 32 by 16 matches, and when
        // rotated, 16 by 32 matches too.
        if (matchSize) {
            graphics.drawRegion(image, originX, originY, baseWidth, baseHeight, frameIndex, dx, dy, px, py);
        } else {
            graphics.drawScaledRegion(image, originX, originY, baseWidth, baseHeight, frameIndex, dx, dy, w, h, px, py);
        }
    }


    @Override
    public void setIndex(int value) {
        float x1 = bounds.minX;
        float y1 = bounds.minY;
        float x2 = bounds.maxX;
        float y2 = bounds.maxY;
        // Same shift as onFloatValue, but the cell comes straight from value.
        float sx = (x2 - x1) * pivotX;
        float sy = (y2 - y1) * pivotY;
        drawRect(value, frameIndex, x1 + sx, y1 + sy, x2 + sx, y2 + sy, pivotX, pivotY);
    }

    @Override
    public void drawRect(final int frame, int index, float x1, float y1, float x2, float y2, float pivotX, float pivotY) {

        float ox, oy, ox2, oy2;
        // Without a grid, a baseWidth of 0 falls back to the whole image; otherwise the stored
        // source rectangle is kept.
        if (region == null) {
            ox2 = baseWidth;
            if (ox2 == 0) {
                ox2 = image.getWidth();
                oy2 = image.getHeight();
                ox = oy = 0;
            } else {
                ox = originX;
                oy = originY;
                oy2 = baseHeight;
            }
        } else {
            currentFrame = (short) frame;
            // frame is relative to the window, so regionStart is added before the cell is looked
            // up.
            int k = frame + regionStart;
            ox = region.cellX(k);
            oy = region.cellY(k);
            ox2 = region.cellWidth;
            oy2 = region.cellHeight;
            // With reverse flag 0, the cell values are multiplied by the image's pixel size: cellX
            // 0.25 on an image 256 wide gives 64.
            if (region.getReverseFlag() == 0) {
                int width = image.getWidth();
                int height = image.getHeight();
                ox *= width;
                oy *= height;
                ox2 *= width;
                oy2 *= height;
            }
        }

        // The destination size is x2 - x1 by y2 - y1, from the given corners.
        setGeometry(image, ox, oy, ox2, oy2, index, x1, y1, x2 - x1, y2 - y1, pivotX, pivotY);
    }

    @Override
    public Object copy() {
        return new QuadSprite(this);
    }
}
