/*
 * Abstract frame sprite that turns a float progress value into a frame index and leaves quad and
 * triangle output to subclasses through drawQuadUv and drawTriangle.
 */
package ads.item;

import app.geom3d.BoundingBox2;
import app.layout.RenderHost;

public abstract class ProgressBar extends FrameSprite implements TriangleSink
{
    private int level;

    public ProgressBar(RenderHost ui, int imageAnchor)
    {
        super(ui, 117, 0, imageAnchor);
        setAt(2, 4);
    }

    public ProgressBar(ProgressBar copySource)
    {
        super(copySource);
    }

    @Override
    public void onFloatValue(float pos)
    {
        // Values below 1 are scaled by the frame count and truncated, so 0.35 with 10 frames gives
        // frame 3; 1 and above clamp to the last frame, and negative values are not clamped.
        int count = getCount();
        setIndex(pos < 1 ? (int) (pos * count) : count - 1);
    }

    public final void drawQuad(float sx, float sy, float w, float h, float tu, float tv, float tw, float th)
    {
        // Passes zero alpha coordinates and the current frameIndex.
        drawQuadUv(sx, sy, w, h, 0, 0, tu, tv, tw, th, frameIndex);
    }

    public abstract void drawQuadUv(float sx, float sy, float w, float h, float au, float av, float tu, float tv, float tw,
            float th, int ind);

    public abstract void drawTriangle(BoundingBox2 p1, BoundingBox2 uv1, BoundingBox2 alphaUv, int color);

    public void onFinish()
    {
    }

    /**
     * The base version only sets the image; attachDefault and attachAlternate pass their codes
     * here for subclasses that override it.
     */
    public void attachWithMode(RasterImage mask, int up, int down)
    {
        setImage(mask);
    }

    public final void attachDefault(RasterImage mask)
    {
        attachWithMode(mask, 0, 0);
    }

    public final void attachAlternate(RasterImage mask)
    {
        attachWithMode(mask, 1, 1);
    }

    public void setLevel(int v)
    {
        level = v;
    }

    @Override
    public void setIndex(int v)
    {
        drawRect(v, frameIndex, bounds.minX, bounds.minY, bounds.maxX, bounds.maxY, 0, 0);
    }
}
