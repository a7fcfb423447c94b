/*
 * Node that draws exactly one frame from the SpriteFrames keyframe active on it, picked by index,
 * where -1 draws nothing. The index arrives through fill or setIndex and is cleared each time a
 * keyframe is applied. combineBounds and paint both read the same active keyframe and index, so
 * the bounds match what is drawn.
 */
package ads.item;

import app.anim.KeyframeTrack;
import app.anim.SizedNode;
import app.geom3d.BoundingBox;
import app.geom3d.Rect2D;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.resource.ResourceBank;
import app.transform.Transform;

/**
 * A Drawable that can only draw one of its Renderables.
 */

public class SelectableItem extends SizedNode implements PaintCallback
{
    /**
     * One static rect reused by every instance; its contents hold only until the next paintFrame
     * call.
     */
    private static Rect2D sharedRect = new Rect2D();

    private int index = -1;

    private ResourceBank palette;

    protected SelectableItem(ImageLoader loadSource, int anchorX, int anchorY, int flags)
    {
        super(loadSource, anchorX, anchorY, flags);

        palette = loadSource.getSession();

        setAt(2, 256);
    }

    @Override
    public boolean fill(int sinkId, float[] floats)
    {
        boolean r = super.fill(sinkId, floats);

        // The superclass gets first claim on the sink. Only when it declines does id 10 take
        // floats[0], truncated to int, as the frame index and report the value as handled. An
        // unchanged index skips setIndex, so no update is marked.
        if (!r)
        {
            switch (sinkId)
            {
            case 10:
                int ind = (int) floats[0];
                if (ind != index)
                {
                    setIndex(ind);
                }
                r = true;
            }
        }
        return r;
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox perspectiveRect, BoundingBox myLocalBounds)
    {
        // The track on the first curve must be a SpriteFrames. Without one, or with no frame
        // selected, there are no bounds here and paint draws nothing.
        SpriteFrames fd = (SpriteFrames) getActiveKeyframe();

        if (fd == null || index < 0)
        {
            return null;
        }

        fd.paintFrame(index, sharedRect);

        // Converts the left, top, width and height that paintFrame wrote into min and max corners.
        myLocalBounds.setFromRect2D(sharedRect.left, sharedRect.top, sharedRect.left + sharedRect.width, sharedRect.top
                + sharedRect.height);

        if (!containsAllAt(4, 4))
        {
            myLocalBounds.negate();
        }

        return myLocalBounds;
    }

    @Override
    public void paint(Graphics v, Transform parentTransform, int flags)
    {
        SpriteFrames fd = (SpriteFrames) getActiveKeyframe();

        if (fd != null && index >= 0)
        {
            fd.drawFrame(v, palette, index, parentTransform.getAxis(0), parentTransform.getAxis(1));
        }
    }

    protected void setIndex(int ind)
    {
        index = ind;
        // Marking the node stale makes the bounds recompute for the new frame.
        markNeedsUpdate();
    }

    @Override
    public void applyKeyframeAt(KeyframeTrack track, int time)
    {
        // Clearing first means no frame number from the previous track is drawn with the new one;
        // nothing draws until an index is set again.
        setIndex(-1);
        super.applyKeyframeAt(track, time);
    }
}
