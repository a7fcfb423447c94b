/*
 * Base for keyframe tracks whose key times live in a circular array between the start and end
 * indices. findIndex finds the key segment that holds a value and flags when the value is clamped
 * to an end. nextIndex steps forward with wraparound, and clamp wraps values in mode 1.
 */
package app.anim;

import ads.view.Element;
import app.math.MathUtil;

public abstract class KeyframeTrack extends Element {
    protected int capacity;
    protected int end;
    protected int[] keys;
    protected int mode = 0;
    protected int origin;
    protected int start;
    /**
     * Stays -2 until setDefault is called; clamp compares values against it.
     */
    protected int defaultValue = -2;

    protected KeyframeTrack(int eleType) {
        super(null, 200, eleType);
    }

    protected int findIndex(float value, boolean[] flagOut) {
        int idx = this.start;
        // A single-key range always returns that key as clamped.
        if (idx == this.end) {
            flagOut[0] = true;
            return this.end;
        }
        if (idx < this.end) {
            if (value <= this.keys[this.start]) {
                flagOut[0] = true;
                return this.start;
            } else if (value >= this.keys[this.end]) {
                flagOut[0] = true;
                return this.end;
            }
        } else if (value <= this.keys[this.start]) {
            flagOut[0] = true;
            return this.start;
        } else if (value >= this.keys[this.end]) {
            flagOut[0] = true;
            return this.end;
        }
        int i2;
        // Walks forward, wrapping at capacity, until the next key is past the value; keys 0, 10
        // and 20 with value 15 give index 1 with the flag false.
        while (idx != this.end) {
            i2 = idx + 1;
            if (i2 == this.capacity) {
                i2 = 0;
            }
            if (value < this.keys[i2]) {
                flagOut[0] = false;
                return idx;
            } else {
                idx = i2;
            }
        }
        return -1;
    }

    protected int nextIndex(int i) {
        int i2 = -1;
        if (isInRange(i)) {
            // Returns -1 for an index outside the range and start for a one-key range; otherwise
            // it returns the following slot, so passing end gives the slot after end.
            i2 = this.start;
            if (i2 != this.end) {
                i2 = i + 1;
                if (i2 == this.capacity) {
                    i2 = 0;
                }
            }
        }
        return i2;
    }

    public float clamp(float value) {
        int defaultValue = this.defaultValue;
        // Only mode 1 wraps, and only values at or past defaultValue, using MathUtil.wrapValue
        // with bounds 0 and defaultValue.
        return value >= defaultValue && this.mode == 1 ? MathUtil.wrapValue(value, 0.0f, defaultValue) : value;
    }

    protected final boolean isInRange(int i) {
        if (this.start <= this.end) {
            return i >= this.start && i <= this.end;
        }
        // A wrapped range, such as capacity 5 with start 3 and end 1, accepts 3, 4, 0 and 1.
        return (i >= this.start && i < this.capacity) || (i >= 0 && i <= this.end);
    }

    public void setOrigin(int i) {
        this.origin = i;
    }


    protected void allocate(int size) {
        this.capacity = size;
        this.keys = new int[size];
        // A fresh allocation uses every slot, from 0 to size - 1.
        setRange(0, size - 1);
    }



    public final int getMode() {
        return this.mode;
    }


    public final int getDefault() {
        return this.defaultValue;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setDefault(int i) {
        this.defaultValue = i;
    }
    public void setRange(int onValue, int offValue) {
        this.start = onValue;
        this.end = offValue;
    }


}
