/*
 * A pooled six-plane box whose side planes are built from two slopes and whose caps are built from
 * two heights. It can be narrowed to a sub-rectangle of its angular extent by transforming its
 * side planes. For separating-axis tests it exposes the normals of five of its planes through two
 * alternating static buffers.
 */
package app.geom3d;

import app.math.MathUtil;
import app.transform.Matrix4;
import app.transform.Transform;

public class OrientedBox extends Box {
	private static int frameIndex;
	/**
	 * Plane 4 is left out, so getKind reports five axes and each axis buffer holds 15 floats.
	 */
	private static final int[] faceIndices = { 0, 1, 2, 3, 5 };
	private static float[][] frameBuffers = { new float[3 * faceIndices.length],
			new float[3 * faceIndices.length] };
	private static ShapePool pool = new ShapePool(8);
	Matrix4 matrix = new Matrix4();

	private float computeExtentTop() {
		return (float) MathUtil.asin(-getPlane(2).ny);
	}

	private float computeExtentLeft() {
		return (float) MathUtil.asin(-getPlane(0).nx);
	}

	private float computeExtentBottom() {
		return (float) MathUtil.asin(getPlane(1).nx);
	}

	private float computeExtentRight() {
		return (float) MathUtil.asin(getPlane(3).ny);
	}

	public static OrientedBox obtain() {
		OrientedBox bx = (OrientedBox) pool.acquire();
		if (bx == null) {
			bx = (OrientedBox) pool.register(new OrientedBox());
		}
		return bx;
	}

	public static void recycleAll() {
		pool.release();
	}

	public OrientedBox() {
	}

	OrientedBox(OrientedBox other) {
		super(other);
	}

	public void setOrientation(float kx, float ky, float arcHeight,
			float chordLength) {
		// kx and ky must not both be zero, since nD and nT divide by their length. Each normal
		// built below has unit length; for example, (nZ, 0, kx2i) squared sums to kx²/(1+kx²) +
		// 1/(1+kx²) = 1.
		float kx2i = 1.0f / (float) Math.sqrt(1 + kx * kx);
		float kx2 = (float) Math.sqrt(kx * kx + ky * ky);

		float nZ = -kx * kx2i;
		float nD = -kx / kx2;
		float nT = -ky / kx2;

		getPlane(0).setAll(nZ, 0, kx2i, 0);
		getPlane(1).setAll(-nZ, 0, kx2i, 0);
		getPlane(2).setAll(0, nD, -nT, 0);
		getPlane(3).setAll(0, -nD, -nT, 0);
		// The two cap planes face +z and -z, with distances arcHeight and -chordLength once the
		// double negation is applied.
		getPlane(4).setAll(0, 0, 1, -arcHeight * -1.0f);
		getPlane(5).setAll(0, 0, -1, chordLength * -1.0f);

	}

	public void clipToBounds(BoundingBox2 b) {
		// The sides are moved only when the range does not cover all of [0, 1] on that axis. The
		// amount is the uncovered fraction times the angle span taken from the plane normals; for
		// example, minX 0.25 with a span of 1.0 gives -0.25 for plane 0.
		if (b.minX >= 0 || b.maxX < 1) {
			float angleSpan = computeExtentLeft() + computeExtentBottom();

			matrix.setCorners(-b.minX * angleSpan, 0, 1, 0);
			getPlane(0).transform(matrix);

			matrix.setCorners((1 - b.maxX) * angleSpan, 0, 1, 0);
			getPlane(1).transform(matrix);
		}
		if (b.minY >= 0 || b.maxY < 1) {
			float angleSpan = computeExtentTop() + computeExtentRight();
			matrix.setCorners((1 - b.maxY) * angleSpan, 1, 0, 0);
			getPlane(2).transform(matrix);

			matrix.setCorners(-b.minY * angleSpan, 1, 0, 0);
			getPlane(3).transform(matrix);
		}
	}

	@Override
	public int getKind() {
		return faceIndices.length;
	}

	@Override
	public float[] getSeparatingAxis(Shape b) {
		// alternate between two buffers so both sides of a distance test can hold one
		float frame[] = frameBuffers[frameIndex++];
		// A returned buffer stays intact only until two further calls, because the index wraps
		// back to the first buffer.
		if (frameIndex == frameBuffers.length) {
			frameIndex = 0;
		}

		writePlaneNormals(faceIndices, frame);
		return frame;
	}

	@Override
	public Shape transformedCopy(Transform m) {
		KDop bx = OrientedBox.obtain();
		// A pooled box always has six planes, the same as this one, so the planes are copied one
		// by one before the transform is applied.
		bx.copyPlanesFrom(this);
		bx.transform(m);
		return bx;
	}

	@Override
	public void getBoundingSphere(BoundingSphere result) {
		BoundingBox bb = BoundingBox.obtainPooled();
		this.fillPoints(bb);
		result.setFromBox(bb);
		// The pool is recycled only after setFromBox has read the corner bounds, because the
		// pooled box may be handed out again.
		BoundingBox.recyclePool();

	}

	@Override
	public void refresh() {
		recycleAll();
	}

	@Override
	public Object copy() {
		return new OrientedBox(this);
	}
}
