package app.level;

import ads.item.FrameSprite;
import app.anim.ChannelCurve;
import app.anim.CurveSet;
import app.anim.MappedRange;
import app.anim.SampledCurve;
import app.scene5.SceneNode;

/**
 * Frame animation that a level gives to each sprite with more than one frame: a single curve of
 * type 10 (the frame index), filled from the sprite's keyframe track.
 */
public class Layoutable extends CurveSet {

    public Layoutable() {
        ChannelCurve curve = new SampledCurve();
        curve.setType(10);
        curve.setRange(new MappedRange());
        addCurve(curve);
    }

    public Layoutable(Layoutable other) {
        super(other);
    }

    /**
     * A frame sprite with several frames and no behaviour of its own yet.
     */
    public static boolean accepts(SceneNode node) {
        return node instanceof FrameSprite && ((FrameSprite) node).getCount() > 1
                && node.getBehavior() == null;
    }

    @Override
    public Object copy() {
        return new Layoutable(this);
    }
}
