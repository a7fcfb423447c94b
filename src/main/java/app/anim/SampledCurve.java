/*
 * A ChannelCurve that also interpolates the track's values at each newly found index into a
 * reusable array sized to the track's width.
 */
package app.anim;

public class SampledCurve extends ChannelCurve {
    @Override
    public void setTrack(KeyframeTrack keyframeTrack) {
        super.setTrack(keyframeTrack);
        if (keyframeTrack == null) {
            this.values = null;
            return;
        }
        // The track must be an InterpolatedTrack, and the array is reallocated only when the width
        // changes.
        int width = ((InterpolatedTrack) track).width;
        if (this.values == null || this.values.length != width) {
            this.values = new float[width];
        }
    }
    @Override
    protected void storeIndex(float f) {
        super.storeIndex(f);
        ((InterpolatedTrack) track).evaluateAt(lastIndex, f, this.values);
    }
}
