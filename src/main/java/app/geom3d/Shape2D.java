/*
 * The base for planar shapes: it fixes the dimension at 2, uses area as the measure, and adds
 * helpers to sum areas and to turn a Shape array into a Shape2D array.
 */
package app.geom3d;

import log.Log;

public abstract class Shape2D extends Shape {
	public abstract float getArea();

	public abstract int getFeatureCount();

	public abstract float[] getCenterArray();

	public abstract void expandBounds(BoundingBox2 bounds);

	public boolean intersectSegment(float segX0, float segY0, float segX1,
			float segY1, ScratchPool r0, ScratchPool r1) {
		Log.unimplemented("GeometricShape2D", "getScratchShapeTransformed");
		return false;
	}

	@Override
	protected final int getDimension() {
		return 2;
	}

	@Override
	public final float getMeasure() {
		return getArea();
	}

	public static float totalArea(Shape2D[] g) {
		float area = 0;
		for (int i = 0; i < g.length; i++) {
			area += g[i].getArea();
		}
		return area;
	}

	public static Shape2D[] asShape2DArray(Shape[] s) {
		Shape2D[] g = null;
		if (s != null) {
			g = new Shape2D[s.length];
			// System.arraycopy throws ArrayStoreException if any element is not a Shape2D, and a
			// null input returns null.
			System.arraycopy(s, 0, g, 0, s.length);
		}
		return g;
	}

	public void setWinding(int orientation) {
		
	}

}
