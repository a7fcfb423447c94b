/*
 * The base for solid shapes: it fixes the dimension at 3 and logs a default containment query that
 * returns 0.
 */
package app.geom3d;

import log.Log;

public abstract class Shape3D extends Shape {

	public int getContainment(float x, float y, float z, float r) {
		Log.unimplemented("GeometricShape3D", "getContainmentType");
		return 0;
	}

	@Override
	protected final int getDimension() {
		return 3;
	}

}
