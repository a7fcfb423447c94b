/*
 * A keyframe track that stores width floats per key in one flat array, one row per key. evaluateAt
 * blends the row for a key index with the next key's row, weighted by where the value falls
 * between the two key times.
 */
package app.anim;

import math.Quaternion;
import app.math.MathUtil;

public class InterpolatedTrack extends KeyframeTrack {
    private static final float[] DEFAULT_VALUES = Quaternion.create();
    protected int width;
    private float[] values;

    public InterpolatedTrack() {
        super(0);
    }

    public InterpolatedTrack(int[] keys, float[] values, int width, int mode) {
        this();
        // The key count sets the capacity, so values must hold at least keys.length times width
        // floats; the last key time becomes the default at which clamp wraps.
        int capacity = keys.length;
        allocateValues(capacity, width);
        setKeysAndValues(keys, values);
        setOrigin(mode);
        setDefault(keys[capacity - 1]);
    }

    private void interpolate(int start, int end, float value, float[] out) {
        int startIdx = start * this.width;
        // the second set of values is read from the end row
        MathUtil.blendArrays(this.origin, this.width, value, this.values, startIdx, this.values, end * this.width, out, 0);
    }

    void evaluateAt(int index, float value, float[] out) {
        int start = this.keys[index];
        int end;
        int max;
        if (index != this.end) {
            end = nextIndex(index);
            max = this.keys[end];
        } else {
            end = index;
            max = start;
        }
        // The weight is the fraction of the gap covered, so keys 0 and 30 with value 15 give 0.5;
        // at the end key, or when two key times are equal, the row is copied instead.
        int delta = max - start;
        if (delta == 0) {
            copyValues(end, out);
        } else {
            // Values before the start key get a weight of 0.
            float weight = value < ((float) start) ? 0.0f : (value - ((float) start)) / ((float) delta);
            interpolate(index, end, weight, out);
        }
    }

    public void copyValues(int index, float[] out) {
        System.arraycopy(this.values, this.width * index, out, 0, this.width);
    }



    public void allocateValues(int capacity, int width) {
        allocate(capacity);
        this.width = width;
        this.values = new float[(width * capacity)];
    }

    public void setKeysAndValues(int[] keys, float[] values) {
        System.arraycopy(keys, 0, this.keys, 0, this.keys.length);
        System.arraycopy(values, 0, this.values, 0, this.values.length);
    }
}
