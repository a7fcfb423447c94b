/*
 * TrackGroup that also carries a track index and an optional origin box, both set through methods
 * that return this for chaining.
 */
package ads.item;

import app.geom3d.BoundingBox;

/**
 * Added style properties.
 */

public class StyledTrackGroup extends TrackGroup
{
    private BoundingBox origin;

    /**
     * Stays -1 until withTrackIndex sets it.
     */
    private int trackIndex = -1;

    /**
     * Shared origin at 0.5, 0.5 on x and y; setCenterOrigin builds a new box from it, so the
     * static instance itself is never handed out.
     */
    private static final BoundingBox centerOrigin = new BoundingBox(.5f, .5f, 0, .5f, .5f, 0);

    public StyledTrackGroup(int lf, int top, String name, ImageFragment part)
    {
        super(lf, top, name, part);
    }

    public StyledTrackGroup(int[] aligns, String name, ImageFragment part)
    {
        super(aligns, name, part);
    }

    public StyledTrackGroup(int aligns[], String name, ImageFragment parts[])
    {
        super(aligns, name, parts);
    }

    public final int getTrackIndex()
    {
        return trackIndex;
    }

    public final BoundingBox getOrigin()
    {
        return origin;
    }

    public final boolean hasOrigin()
    {
        return origin != null;
    }

    public final StyledTrackGroup withTrackIndex(int trackIndex)
    {
        this.trackIndex = trackIndex;

        return this;
    }

    public StyledTrackGroup setOrigin(BoundingBox v)
    {
        // hasOrigin turns true once this runs.
        origin = new BoundingBox(v);
        return this;
    }

    public StyledTrackGroup setCenterOrigin()
    {
        return setOrigin(centerOrigin);
    }
}
