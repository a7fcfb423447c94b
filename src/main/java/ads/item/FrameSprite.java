/*
 * Keeps the state for drawing one cell of a GridFrame grid, or the whole image when no grid is
 * set. setRegionRange picks the image, the grid and a window of cells given as a start and a
 * count. fill handles parameter 10 by calling setIndex with the frame given in values[0];
 * QuadSprite overrides setIndex. combineBounds builds an output box from the local bounds and an
 * input box, using the mode set by setMode4. The copy constructor takes every field of the other
 * sprite, sharing image and region and copying bounds into a new box.
 */
package ads.item;

import ads.sort.FloatListener;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.layout.PaintCallback;
import app.layout.RenderHost;

/**
 * Graphics capable of displaying an image region
 */

public abstract class FrameSprite extends PivotSprite
        implements PaintCallback, IndexedPainter, FloatListener {

    /**
     * Passed on as the drawing index; QuadSprite tests it with LayoutUtils.isSwapped to swap width
     * and height.
     */
    int frameIndex = 0;

    /**
     * Local box that combineBounds scales or copies; subclasses keep it current.
     */
    protected BoundingBox2 bounds;
    RasterImage image;
    GridFrame region;
    /**
     * Window into region: the sprite's cell k is region cell regionStart + k. Both values are
     * stored as short, so values above 32767 wrap.
     */
    short regionStart, regionCount;

    /**
     * Cell chosen most recently; fill skips setIndex when the requested frame already equals it.
     */
    protected short currentFrame;
    private int mode6;

    public FrameSprite(RenderHost host, int id, int objectMode, int axisSpec) {
        super(host, id, objectMode, axisSpec);
        bounds = new BoundingBox2();
    }

    public FrameSprite(FrameSprite sprite) {
        super(sprite);
        bounds = new BoundingBox2();

        image = sprite.image;
        frameIndex = sprite.frameIndex;
        region = sprite.region;
        regionStart = sprite.regionStart;
        regionCount = sprite.regionCount;
        currentFrame = sprite.currentFrame;
        bounds.copyFrom(sprite.bounds);
        mode6 = sprite.mode6;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final RasterImage getImage() {
        return image;
    }

    /**
     * Picks the combineBounds branch: 0 to 4 are handled and any other value makes it return null.
     */
    public void setMode4(int mode) {
        mode6 = mode;
    }

    public void setImageRegion(RasterImage image, GridFrame frame) {
        // The window covers every cell of the frame, from 0 to frame.getCount().
        setRegionRange(image, frame, 0, frame.getCount());
    }

    /**
     * i2 is the first cell and i3 is the count. Both are narrowed to short; setImage is called so
     * subclass overrides run.
     */
    public void setRegionRange(RasterImage image, GridFrame frame, int i2, int i3) {
        setImage(image);
        region = frame;
        regionCount = (short) i3;
        regionStart = (short) i2;
    }

    protected void setFrameIndex(int value) {
        frameIndex = value;
    }

    protected void setImage(RasterImage image) {
        this.image = image;
    }

    @Override
    public boolean fill(int param, float[] values) {
        boolean res = super.fill(param, values);
        if (!res) {
            switch (param) {
                case 10: {
                    // The float is truncated, so 2.9 selects frame 2.
                    int n = (int) values[0];
                    if (n != currentFrame) {
                        setIndex(n);
                    }
                    // Parameter 10 counts as handled even when the frame is already current.
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public final int getCount() {
        // Without a grid, the whole image counts as a single frame.
        return (region == null) ? 1 : regionCount;
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox inputBox, BoundingBox outputBox) {
        BoundingBox result = null;
        // With no image, null is returned whatever the mode; otherwise outputBox is filled and
        // returned.
        if (image != null) {
            result = outputBox;
            switch (mode6) {
                case 0: {
                    result.setFromRectUnitZ(bounds);
                    break;
                }
                case 1: {
                    // Stretches bounds so its extent matches the input size: bounds 0..10 with an
                    // input 20 wide gives scaleX 2 and an X range of 0..20.
                    float scaleX = inputBox.getSizeX() / (bounds.maxX - bounds.minX);
                    float scaleY = inputBox.getSizeY() / (bounds.maxY - bounds.minY);

                    result.setFromRect2D(bounds.minX * scaleX, bounds.minY * scaleY, bounds.maxX * scaleX, bounds.maxY * scaleY);
                    break;
                }
                case 2: {
                    float cy = inputBox.getCenterY();
                    // Keeps the input's width and centre and derives the height from bounds'
                    // aspect ratio: input 100 wide and bounds 50 by 25 give height 50, so Y spans
                    // cy-25..cy+25.
                    float newHeight = (inputBox.maxX - inputBox.minX) * (bounds.maxY - bounds.minY) / (bounds.maxX - bounds.minX);
                    newHeight *= 0.5f;
                    result.copyFrom(inputBox);
                    result.minY = cy - newHeight;
                    result.maxY = cy + newHeight;
                    break;
                }
                case 3: {
                    float cx = inputBox.getCenterX();
                    // Mirror of case 2: keeps the input's height and centre X and derives the
                    // width from bounds' aspect ratio.
                    float newWidth = (inputBox.maxY - inputBox.minY) * (bounds.maxX - bounds.minX) / (bounds.maxY - bounds.minY);
                    newWidth *= 0.5f;
                    result.copyFrom(inputBox);
                    result.minX = cx - newWidth;
                    result.maxX = cx + newWidth;
                    break;
                }
                case 4: {
                    // Takes the input box's X and Y extent as it is and ignores bounds.
                    result.setFromRect2D(inputBox.minX, inputBox.minY, inputBox.maxX, inputBox.maxY);
                    break;
                }
                default: {
                    result = null;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public final int getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Returns the mode set through setMode4.
     */
    public final int getMode3() {
        return mode6;
    }

    protected final int getRegionStart() {
        return regionStart;
    }

    public final GridFrame getRegion() {
        return region;
    }
}
