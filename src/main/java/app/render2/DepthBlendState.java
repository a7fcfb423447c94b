/*
 * Pushes depth, color-mask, blend and polygon-offset state to GL from the inherited stroke-style
 * fields and the renderer's channel flags. resetGlState returns GL to a baseline: depth writes on,
 * depth test off, all channels writable, blending off and zero offset.
 */
package app.render2;

import app.element.RenderContext;
import app.scene7.StrokeStyle;

import javax.microedition.khronos.opengles.GL10;

public class DepthBlendState extends StrokeStyle {

    public DepthBlendState(RenderContext rc) {
        super(rc);
    }

    public static void resetGlState(GlWrapper gl) {
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthMask(true);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glColorMask(true, true, true, true);
        gl.glDisable(GL10.GL_BLEND);
        gl.glPolygonOffset(0, 0);
    }

    public void applyState(GlRenderer renderer) {

        GlWrapper gl = renderer.gl;

        // fillEnabled sets depth writes only while the depth test is on; with the stroke off, the
        // depth mask keeps its previous value.
        if (strokeEnabled) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthMask(fillEnabled);
        } else {
            gl.glDisable(GL10.GL_DEPTH_TEST);
        }

        // A color channel is writable only when both its renderer flag and shadowEnabled hold, so
        // shadowEnabled false masks red, green and blue together; alpha follows visible alone.
        gl.glColorMask(
                renderer.perspectiveEnabled && shadowEnabled,
                renderer.cullEnabled && shadowEnabled,
                renderer.smoothEnabled && shadowEnabled,
                visible);

        // lineCap 1 with lineJoin 0 turns blending off. Any other pair indexes GlEnums.BLEND_FACTORS,
        // so both values must be in range.
        if (lineCap==1 && lineJoin==0) {
            gl.glDisable(GL10.GL_BLEND);
        } else {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GlEnums.BLEND_FACTORS[lineCap], GlEnums.BLEND_FACTORS[lineJoin]);
        }

        // Polygon offset is off only when both values are zero; otherwise offsetX is the factor
        // and offsetY the units.
        if (offsetX == 0 && offsetY == 0) {
            gl.glDisable(GL10.GL_POLYGON_OFFSET_FILL);
        } else {
            gl.glEnable(GL10.GL_POLYGON_OFFSET_FILL);
            gl.glPolygonOffset(offsetX, offsetY);
        }
    }

}
