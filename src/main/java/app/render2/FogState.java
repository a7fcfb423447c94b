/*
 * Keeps fog values as floats beside the inherited color style. fogValues holds end, the reciprocal
 * of the fog range and the scale, and tempVec holds the color; each setter forwards to the parent
 * before updating them.
 */
package app.render2;

import app.element.RenderContext;
import app.layout.ColorUtil;
import app.scene7.ColorStyle;

public class FogState extends ColorStyle {

    final float[] fogValues = new float[3];
    final float[] tempVec = new float[3];
    private int mode5;

    public FogState(FogState t) {
        super(t);
        mode5 = t.mode5;
        // The arrays are copied element by element, so a copy never shares them with its source.
        System.arraycopy(t.fogValues, 0, fogValues, 0, fogValues.length);
        System.arraycopy(t.tempVec, 0, tempVec, 0, tempVec.length);
    }

    public FogState(RenderContext c) {
        super(c);
        resetDefaults();
    }

    @Override
    public void setColor(int c2) {
        super.setColor(c2);
        ColorUtil.readFloats(c2,0,tempVec,0);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        fogValues[2] = scale;
    }

    @Override
    public void setOffset(float start, float end) {
        super.setOffset(start, end);
        fogValues[0] = end;
        // Equal start and end would divide by zero, so end is stored instead; start 10 and end 50
        // give 1/40 = 0.025.
        fogValues[1] = start==end ? end : 1/(end-start);
    }

    @Override
    public Object copy() {
        return new FogState(this);
    }
}
