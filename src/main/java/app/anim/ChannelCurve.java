/*
 * Represents one animated channel: it maps an input time through a MappedRange into a
 * KeyframeTrack and remembers the key index the time lands on. evaluate returns how far the input
 * lies before the range, or 0 while it is inside. It returns Integer.MAX_VALUE when the range or
 * track is unset, when the input is past the range, or when the track has finished. minOutput
 * takes the smallest of these values over a list.
 */
package app.anim;

import ads.util.ObjectBlockList;
import ads.view.Element;

public class ChannelCurve extends Element {
    /**
     * Shared by every instance: findIndex writes here whether the value was clamped to an end key,
     * and evaluate reads it straight afterwards.
     */
    private static final boolean[] FLAG_BUF = new boolean[1];
    protected KeyframeTrack track;
    protected MappedRange range;
    protected int lastIndex;
    protected int type;
    protected float[] values;
    private int cachedInput = Integer.MIN_VALUE;
    private int cachedLimit = Integer.MAX_VALUE;

    public ChannelCurve() {
        super(202);
        this.lastIndex = -1;
        this.type = -1;
    }

    public static int minOutput(int input, int limit, ObjectBlockList objectBlockList) {
        // The minimum starts from limit, so outputs 5 and 0 with limit MAX_VALUE give 0.
        int inputMin = limit;
        int size = objectBlockList.size();
        for (int index = 0; index < size; index++) {
            int output = ((ChannelCurve) objectBlockList.get(index)).evaluate(input);
            if (output < inputMin) {
                inputMin = output;
            }
        }
        return inputMin;
    }
    public int evaluate(int input) {
        if (this.range == null || this.track == null) {
            return Integer.MAX_VALUE;
        }
        int output = this.range.distanceOutside(input);
        // The index is recomputed only inside the range, and only when the input has changed or
        // when the range or track reports containsAny(2).
        if (output == 0 && (input != this.cachedInput || this.range.containsAny(2) || this.track.containsAny(2))) {
            storeIndex(this.track.clamp(this.range.valueAt(input)));
            this.cachedInput = input;
            // A track that is not in mode 1 and has clamped onto its end key is finished, so it
            // reports MAX_VALUE.
            if (this.track.mode != 1 && FLAG_BUF[0] && this.lastIndex == this.track.end) {
                return Integer.MAX_VALUE;
            }
        }
        return output;
    }

    public final KeyframeTrack getTrack() {
        return this.track;
    }

    public final MappedRange getRange() {
        return this.range;
    }

    public void setTrack(KeyframeTrack keyframeTrack) {
        this.track = keyframeTrack;
    }

    public void setRange(MappedRange mappedRange) {
        this.range = mappedRange;
    }

    protected void storeIndex(float f) {
        this.lastIndex = this.track.findIndex(f, FLAG_BUF);
    }

    public void setType(int i) {
        this.type = i;
    }

}
