/*
 * Draws through an Android Canvas for the layout renderer. pushElement installs the Canvas to draw
 * on, and popElement undoes every save level recorded by setClipBounds and then drops it, so
 * drawing calls belong between that pair. One Paint carries the color from setColorInt and is
 * switched between stroke and fill per shape, and reusable rects and a BoundingBox2 spare an
 * allocation per call.
 */
package canvas;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import app.geom3d.BoundingBox2;
import app.geom3d.Rect2D;

import ads.item.BaseRenderer;
import ads.item.RasterImage;
import ads.item.Renderer;

import app.layout.ColorUtil;
import app.layout.Component;
import app.layout.LayoutUtils;

public class CanvasDrawer extends BaseRenderer {
    private Canvas canvas;
    /**
     * clipCount counts the clips that have been set. saveCount counts the canvas save levels that
     * popElement must undo.
     */
    private int clipCount;
    private Matrix matrix;
    private Paint paint;
    private BoundingBox2 pivot;
    private int saveCount;
    private Rect srcRect;
    private RectF dstRectF;
    private Rect dstRect;
    private int[] location;

    public CanvasDrawer(Renderer renderer) {
        super(renderer);
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.dstRectF = new RectF();
        this.paint = new Paint();
        this.matrix = new Matrix();
        this.location = new int[2];
        this.pivot = new BoundingBox2();
    }

    private void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void pushElement(Component component, Object target) {
        super.pushElement(component, target);
        // The target must be a Canvas; BitmapDrawable pushes one wrapping its own bitmap.
        setCanvas((Canvas) target);
    }

    @Override
    public void applyColor(int color, int flags) {
        // Does nothing unless bit 1 of flags is set.
        if ((flags & 1) != 0) {
            // When channel 0 of the color is 0 the canvas is cleared with PorterDuff CLEAR;
            // otherwise the color becomes the paint color and the clip rectangle is filled with
            // it.
            if (ColorUtil.getChannel(color, 0) == 0) {
                this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            } else {
                setColorInt(color);
                fillRectangle(this.clipX, this.clipY, this.clipW, this.clipH);
            }
        }
    }

    @Override
    public void drawSegment(float x1, float y1, float x2, float y2) {
        this.canvas.drawLine(x1, y1, x2, y2, this.paint);
    }

    @Override
    public void drawRect(float x, float y, float w, float h) {
        this.dstRectF.left = x;
        this.dstRectF.top = y;
        this.dstRectF.right = x + w;
        this.dstRectF.bottom = y + h;
        // The paint keeps the STROKE style afterwards until fillRectangle switches it back to FILL.
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(this.dstRectF, this.paint);
    }

    @Override
    public void drawRegion(RasterImage image, float srcX, float srcY, float srcW, float srcH, int orientation, float dstX, float dstY, float anchorX, float anchorY) {
        boolean oriented = false;
        // Source edges are truncated to ints while the destination keeps floats and the source
        // size, so the region is drawn unscaled: src (2.7, 0, 10, 10) covers pixels 2..12, and
        // dest (5, 5) covers 5..15.
        this.srcRect.left = (int) srcX;
        this.srcRect.top = (int) srcY;
        this.srcRect.right = (int) (srcX + srcW);
        this.srcRect.bottom = (int) (srcY + srcH);
        this.dstRectF.left = dstX;
        this.dstRectF.top = dstY;
        this.dstRectF.right = dstX + srcW;
        this.dstRectF.bottom = dstY + srcH;
        // With no anchor and no orientation the bitmap goes straight into dstRectF.
        if (anchorX != 0.0f || anchorY != 0.0f || orientation != 0) {
            if (orientation != 0) {
                // This save is restored at the end of the same call, so it isn't counted in
                // saveCount.
                canvas.save();
                oriented = true;
                if (anchorX != 0.0f || anchorY != 0.0f) {
                    LayoutUtils.placeRect(0.0f, 0.0f, srcW, srcH, anchorX, anchorY, orientation, this.pivot);
                    BoundingBox2 bounds = this.pivot;
                    canvas.translate(bounds.minX, bounds.minY);
                }
                LayoutUtils.orientRect(srcW, srcH, orientation, this.pivot);
                canvas.translate(-this.pivot.minX, -this.pivot.minY);
                // radians to degrees
                float degrees = LayoutUtils.rotationAngle(orientation) * 57.295776f;
                if (degrees != 0.0f) {
                    canvas.rotate(degrees, dstX, dstY);
                }
                if (LayoutUtils.isMirrored(orientation)) {
                    // These three steps map a drawn x to 2*dstX - x, a mirror about the vertical
                    // line through dstX: with dstX 10, x 14 lands at 6.
                    canvas.translate(-dstX, 0.0f);
                    canvas.scale(-1.0f, 1.0f);
                    canvas.translate(-3.0f * dstX, 0.0f);
                }
            } else {
                // An anchor without orientation only shifts the destination by the placed rect's
                // minimum corner; the canvas matrix is untouched.
                LayoutUtils.placeRect(0.0f, 0.0f, srcW, srcH, anchorX, anchorY, orientation, this.pivot);
                BoundingBox2 bounds2 = this.pivot;
                this.dstRectF.offset(bounds2.minX, bounds2.minY);
            }
        }
        // The image must be a BitmapDrawable, as every image BitmapLoader creates is.
        this.canvas.drawBitmap(((BitmapDrawable) image).bitmap, this.srcRect, this.dstRectF, this.paint);
        if (oriented) {
            canvas.restore();
        }
    }

    @Override
    public void popElement() {
        super.popElement();
        while (true) {
            int i = this.saveCount;
            // Restores once per counted save, so the canvas returns to its state before this
            // element's first setClipBounds.
            if (i > 0) {
                int i2 = i - 1;
                this.saveCount = i2;
                this.canvas.restore();
            } else {
                setCanvas(null);
                return;
            }
        }
    }

    @Override
    public void fillRectangle(float x1, float y1, float x2, float y2) {
        this.dstRectF.left = x1;
        // The last two arguments are width and height, not a corner: (10, 20, 30, 40) fills x
        // 10..40 and y 20..60.
        this.dstRectF.right = x1 + x2;
        this.dstRectF.top = y1;
        this.dstRectF.bottom = y1 + y2;
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(this.dstRectF, this.paint);
    }

    @Override
    public void setClipBounds(float x, float y, float width, float height) {
        Rect2D viewport = getViewport();
        // Taken before the super call, so it compares the viewport with clipW and clipH as they
        // were on entry.
        boolean sameViewport = viewport.width == this.clipW && viewport.height == this.clipH;
        super.setClipBounds(x, y, width, height);
        // After the first clip, a viewport that differs from the old clip size makes
        // restore-then-save replace the previous clip at the same level, leaving saveCount alone;
        // otherwise a new level is saved and counted for popElement. E.g. the first call gives
        // saveCount 1, and a second call with a different viewport keeps it at 1.
        if (this.clipCount != 0 && !sameViewport) {
            this.canvas.restore();
            this.canvas.save();
        } else {
            this.canvas.save();
            this.saveCount++;
        }
        // On the counted path the new clip intersects any earlier clip still on the stack.
        this.canvas.clipRect(x, y, x + width, y + height);
        this.clipCount++;
    }

    @Override
    public void setColorInt(int color) {
        super.setColorInt(color);
        this.paint.setColor(color);
    }

    public final Canvas getCanvas() {
        return this.canvas;
    }
}
