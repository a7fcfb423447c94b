/*
 * Groups ChannelCurves and drives them all from one input location. evaluate caches the last
 * location and its result. For a new location it first takes the minimum output over all curves,
 * which also refreshes each curve's key index and sampled values. It then pushes each curve's
 * values into the given Evaluator under that curve's type. reset, which the default constructors
 * also run, clears the cache, and destroy drops the list.
 */
package app.anim;

import ads.sort.CloneUtil;
import ads.sort.Copyable;
import ads.sort.Disposable;
import ads.util.ObjectBlockList;

public class CurveSet implements Disposable, Copyable {
    /**
     * Shared by all sets: holds a type 10 curve's key index for the length of one fill call.
     */
    private static final float[] SCRATCH = new float[1];
    private ObjectBlockList curves;
    private int lastInput;
    private int lastResult;

    public CurveSet() {
        this(2);
    }

    public CurveSet(int initialCapacity) {
        this.curves = new ObjectBlockList(initialCapacity);
        reset();
    }

    public CurveSet(CurveSet other) {
        // The curve list is cloned with CloneUtil, and the cache fields are copied so the copy
        // returns the same result for the same location.
        this.curves = (ObjectBlockList) CloneUtil.cloneItem(other.curves);
        this.lastInput = other.lastInput;
        this.lastResult = other.lastResult;
    }

    public void addCurve(ChannelCurve curve) {
        this.curves.add(curve);
    }

    public int evaluate(Evaluator evaluator, int location) {
        // A repeated location skips both the evaluation and the fill calls.
        if (location == this.lastInput) {
            return this.lastResult;
        }
        this.lastInput = location;
        int outerLoopLimit = this.curves != null ? this.curves.size() : 0;
        // This must run before the fill loop, because evaluating each curve is what updates its
        // lastIndex and values; with no list the result is MAX_VALUE.
        int innerLoopLimit = this.curves == null ? Integer.MAX_VALUE : ChannelCurve.minOutput(location, Integer.MAX_VALUE, this.curves);
        for (int index = 0; index < outerLoopLimit; index++) {
            ChannelCurve curve = (ChannelCurve) this.curves.get(index);
            int type = curve.type;
            float[] values = curve.values;
            // type 10 curves pass their key index as the single value
            if (values == null && type == 10) {
                float[] scratch = SCRATCH;
                scratch[0] = curve.lastIndex;
                values = scratch;
            }
            if (values != null) {
                evaluator.fill(type, values);
            }
        }
        this.lastResult = innerLoopLimit;
        return innerLoopLimit;
    }

    public final ChannelCurve curveAt(int i) {
        return (ChannelCurve) this.curves.get(i);
    }

    public final int getLastInput() {
        return this.lastInput;
    }

    @Override
    public void destroy() {
        // After this the list is null; size and evaluate handle that, but curveAt does not.
        this.curves.clear();
        this.curves = null;
    }

    public final int getLastResult() {
        return this.lastResult;
    }

    public final int size() {
        if (this.curves == null) {
            return 0;
        }
        return this.curves.size();
    }

    public void reset() {
        // MIN_VALUE as the last input makes the next evaluate recompute for any other location.
        this.lastInput = Integer.MIN_VALUE;
        this.lastResult = Integer.MAX_VALUE;
    }
    @Override
    public Object copy() {
        return new CurveSet(this);
    }


}
