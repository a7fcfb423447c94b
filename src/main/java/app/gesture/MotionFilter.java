package app.gesture;

import ads.sort.Filter;
import app.input.QueuedEvent;

/**
 * Passes a pointer move (event 128) on only when the pointer moved at least the threshold from
 * its previous sample; every other object passes. A threshold of 0 passes every move.
 */
public class MotionFilter extends Filter {

    private final float[] delta = new float[2];
    private float threshold;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean accepts(Object obj) {
        if (threshold <= 0.0F || !(obj instanceof QueuedEvent) || ((QueuedEvent) obj).index != 128) {
            return true;
        }
        if (!((QueuedEvent) obj).getPointer().fillDelta(delta)) {
            return true;
        }
        return delta[0] * delta[0] + delta[1] * delta[1] >= threshold * threshold;
    }
}
