/*
 * Maps an integer frame linearly onto a track value and reports how far a frame lies from the
 * active span from..to.
 */
package app.anim;

import ads.sort.Orderable;
import ads.view.Element;

public class MappedRange extends Element implements Orderable {
    private static final MappedRange DEFAULT = new MappedRange();
    private int from;
    private int to;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float baseValue;
    private int origin;

    public MappedRange() {
        super(201);
    }

    public int distanceOutside(int targetValue) {
        int start = from;
        int end = to;
        // Equal bounds, including the initial 0..0, count as always inside.
        if (start == end) {
            return 0;
        }
        if (targetValue < start) {
            // Before the span the distance is returned, so from 10 and input 4 give 6; past to,
            // the result is MAX_VALUE.
            return start - targetValue;
        }
        if (targetValue > end) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    public final float valueAt(int frame) {
        // With baseValue 0, scaleX 1 and origin 10, frame 25 gives 15.
        return baseValue + scaleX * (frame - origin);
    }
    public boolean equalsRange(MappedRange range) {
        return scaleX == range.scaleX && scaleY == range.scaleY && from == range.from && to == range.to && baseValue == range.baseValue && origin == range.origin;
    }

    public void setRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public void setOffset(float baseValue, int origin) {
        this.baseValue = baseValue;
        this.origin = origin;
    }
    @Override
    public int compareTo(Object obj) {
        // Returns 0 only for an equal range and -1 otherwise, so it tests equality rather than
        // ordering.
        if (!(obj instanceof MappedRange)) {
            return -1;
        }
        return equalsRange((MappedRange) obj) ? 0 : -1;
    }


}
