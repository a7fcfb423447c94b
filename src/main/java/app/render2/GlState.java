/*
 * A light shape that writes its 16-float uniform block for GlRenderer.updateTransform. Its
 * combined color is scaled by the radius. Segments mode 0 writes the color, two zero vectors and
 * Z_AXIS. Any other mode writes zeros, the color twice, and a unit direction taken from Z_AXIS
 * (mode 2) or UP_VECTOR transformed by the model matrix. The static scratch arrays are shared by
 * all instances, so calls must not overlap across threads.
 */
package app.render2;

import app.element.Arc;
import app.element.RenderContext;
import app.layout.ColorUtil;
import app.transform.Transform4;
import ads.util.ArrayOps;
import com.nornetor.jmes.math.vec.VecF3D;
import com.nornetor.jmes.math.vec.VecF4Util;

public class GlState extends Arc {

	private static final float[] tempPosition = new float[4];
	private static final float[] zeroVector = new float[4];
	private static final float[] tempMatrix = new float[4];
	
	public GlState(GlState src) {
		super(src);
	}

	GlState(RenderContext renderContext) {
		super(renderContext);
	}

	void writeVertexData(Transform4 modelMatrix, float[] dest, int offset) {
		final float[] color = tempMatrix;
		ColorUtil.readFloats(getCombinedColor(), 2, color, 0);
		float radius = this.getRadius();
		if(radius != 1f)
			ArrayOps.scaleFloats(color, radius, 0, 3);
		int mode = this.getSegments();
		if(mode == 0) {
			VecF4Util.copy(dest, offset, color, 0);
			VecF4Util.copy(dest, offset + 4, zeroVector, 0);
			VecF4Util.copy(dest, offset + 8, zeroVector, 0);
			VecF4Util.copy(dest, offset + 12, Z_AXIS, 0);
		} else {
			final float[] tempVec = tempPosition;
			VecF4Util.copy(dest, offset, zeroVector, 0);
			VecF4Util.copy(dest, offset + 4, color, 0);
			VecF4Util.copy(dest, offset + 8, color, 0);
			if(mode == 2) {
				VecF4Util.copy(tempVec, Z_AXIS);
				modelMatrix.transformFloats(tempVec, 0, 1, 1, 3);
			} else {
				VecF4Util.copy(tempVec, UP_VECTOR);
				modelMatrix.transformFloats(tempVec, 0, 1, 0, 3);
			}
			// Divides the vector by the length of its first three entries; for example, (0, 3, 4)
			// has length 5.
			VecF4Util.scale(tempVec, 1f / VecF3D.length(tempVec[0], tempVec[1], tempVec[2]));
			VecF4Util.copy(dest, offset + 12, tempVec, 0);
		}
	}

	@Override
	public Object copy() {
		return new GlState(this);
	}

}
