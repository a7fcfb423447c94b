/*
 * Static helpers that build InterpolatedTrack instances from packed colour or scalar values, build
 * curves and curve sets, and apply vector arguments to a Transform. The colour builders decode
 * each value with ColorUtil into channelCount floats per key, so a track's width equals the colour
 * space's channel count. The mode argument of createTrack becomes the track's origin. A later
 * setMode call sets the track mode that KeyframeTrack.clamp checks.
 */
package app.anim;

import app.layout.ColorUtil;
import app.transform.Transform;

public class CurveFactory {
    public static int minEvaluate(Evaluator[] evaluatorArr, int i) {
        // The minimum starts at 0, so the result is the most negative evaluate result, or 0 when
        // none is negative or every entry is null.
        int value = 0;
        for (Evaluator evaluator : evaluatorArr) {
            if (evaluator != null) {
                int input = evaluator.evaluate(i);
                if (input < value) {
                    value = input;
                }
            }
        }
        return value;
    }

    public static InterpolatedTrack createTrack(int[] keys, float[] values, int columnCount, int mode, int hash) {
        InterpolatedTrack track = new InterpolatedTrack(keys, values, columnCount, mode);
        track.setNameHash(hash);
        return track;
    }

    public static InterpolatedTrack createFlat(int hash, int value, int colorSpace) {
        int count = ColorUtil.channelCount(colorSpace);
        float[] temp = new float[count];
        ColorUtil.readFloats(value, colorSpace, temp, 0);
        // Builds a single key at time 0 with origin 5 and track mode 1.
        InterpolatedTrack track = createTrack(new int[]{0}, temp, count, 5, hash);
        track.setMode(1);
        return track;
    }

    public static InterpolatedTrack create2D(int hash, int value, int colorSpace, int endTime) {
        // Both ends get the same value, so the track holds constant over 0..endTime, with origin 5
        // and track mode 2.
        return createTrack2(hash, value, value, colorSpace, endTime, 5, 2);
    }

    public static InterpolatedTrack createTrack2(int hash, int start, int end, int colorSpace, int endTime, int mode, int records) {
        int count = ColorUtil.channelCount(colorSpace);
        float[] values = new float[count * 2];
        ColorUtil.readFloats(start, colorSpace, values, 0);
        ColorUtil.readFloats(end, colorSpace, values, count);
        InterpolatedTrack track = createTrack(new int[]{0, endTime}, values, count, mode, hash);
        track.setMode(records);
        return track;
    }

    public static InterpolatedTrack createTrack3(int hash, int start, int mid, int colorSpace, int endTime, int mode, int records) {
        int count = ColorUtil.channelCount(colorSpace);
        float[] values = new float[count * 3];
        ColorUtil.readFloats(start, colorSpace, values, 0);
        ColorUtil.readFloats(mid, colorSpace, values, count);
        // The third row repeats start, so the track goes from start to mid at endTime and back to
        // start at twice endTime; endTime 30 gives keys 0, 30 and 60.
        ColorUtil.readFloats(start, colorSpace, values, count * 2);
        InterpolatedTrack track = createTrack(new int[]{0, endTime, endTime * 2}, values, count, mode, hash);
        track.setMode(records);
        return track;
    }

    public static InterpolatedTrack createLine(int hash, int endValue, int keyframe, int mode) {
        // Builds a single channel that runs from 0 to just under endValue at keyframe; endValue 10
        // and keyframe 30 give 9.999 at 30. The origin is 1, and mode sets the track mode.
        InterpolatedTrack track = createTrack(new int[]{0, keyframe}, new float[]{0.0f, endValue - 0.001f}, 1, 1, hash);
        track.setMode(mode);
        return track;
    }

    public static CurveSet createCurveSet(int type) {
        CurveSet curveSet = new CurveSet();
        ChannelCurve curve = new SampledCurve();
        MappedRange range = new MappedRange();
        curve.setType(type);
        curve.setRange(range);
        curveSet.addCurve(curve);
        return curveSet;
    }

    public static ChannelCurve createCurve(int type) {
        ChannelCurve curve;
        switch (type) {
            // Type 10 gets a plain ChannelCurve, which keeps no sampled values; every other type
            // gets a SampledCurve.
            case 10:
                curve = new ChannelCurve();
                break;
            default:
                curve = new SampledCurve();
                break;
        }
        curve.setType(type);
        return curve;
    }

    public static boolean applyArg(Transform transform, int arg, Object value) {
        float[] vec;
        boolean applied = true;
        // Args 12 and 13 need a float[] of at least 3 values, and arg 14 needs at least 4; any
        // other arg applies nothing and returns false.
        switch (arg) {
            case 12:
                vec = (float[]) value;
                transform.setTranslation(vec[0], vec[1], vec[2]);
                break;
            case 13:
                vec = (float[]) value;
                transform.setScale3(vec[0], vec[1], vec[2]);
                break;
            case 14:
                vec = (float[]) value;
                transform.blendVector4(vec[0], vec[1], vec[2], vec[3]);
                break;
            default:
                applied = false;
                break;
        }
        return applied;
    }


}
