/*
 * Static shape helpers: a factory keyed on kind and dimension, rescaling of a projection box that
 * is infinite along one axis, fixed feature-code tables, and the projection overlap test used by
 * Shape.getDistance. The overlap test writes each shape's range into one shared scratch array.
 */
package app.geom3d;

import app.math.MathUtil;
import app.raster.Sampler;
import com.nornetor.jmes.math.vec.VecF3D;
import holder.TransformState;

public class ShapeMath {
	static final TransformState defaultSettings = MathUtil.defaultCache;
	static final Sampler defaultSpace = MathUtil.getSampler();

	private final static float[] scratchArray = new float[3];

	/**
	 * Only dim 4 creates a shape; any other dim, or a kind other than 0, 1, 3 or 4, returns null.
	 */
	public static Shape createShape(int k, int dim) {
		Shape result = null;
		switch (k) {

		case 3:
			if (dim == 4)
				result = new OrientedBox();
			break;
		case 4:
			if (dim == 4)
				result = new OrientedBox();
			break;
		case 1:
			if (dim == 4)
				result = new BoundingBox();
			break;
		case 0:
			if (dim == 4)
				result = new BoundingSphere();
			break;

		}
		return result;
	}

	public static boolean clipProjection(BoundingBox2 region,
			BoundingBox2 projection) {
		// Without bounds, the projection simply takes the region's box and the method reports no
		// change.
		if (projection.hasBounds()) {
			if (projection.isInfinite(0)) {
				// If the projection's x range is infinite, it is rebuilt from the region's x
				// range, scaled by the ratio of heights. For example, a projection height of 2, a
				// region height of 4 and a region x range of [0, 10] with projection.minX 0 give a
				// pivot of 0, s = 0.5 and the range [0, 5].
				float s = projection.getHeight() / region.getHeight();
				float pivot = projection.minX == 0 ? region.minX : region
						.getCenterX();
				projection.minX = (region.minX - pivot) * s;
				projection.maxX = (region.maxX - pivot) * s;
			} else if (projection.isInfinite(1)) {
				float s = projection.getWidth() / region.getWidth();
				float pivot = projection.minY == 0 ? region.minY : region
						.getCenterY();
				projection.minY = (region.minY - pivot) * s;
				projection.maxY = (region.maxY - pivot) * s;
			}
			return !projection.equalsBox(region);
		}
		projection.copyFrom(region);
		return false;

	}

	
	/**
	 * A kind of 0 selects the face table and 1 the edge table; any other kind falls through to the
	 * vertex table.
	 */
	public final static int featureCode(int kind, int face) {
		if (kind == 0) {
			return getFaceClass(face);
		} else if (kind == 1) {
			return getEdgeClass(face);
		}
		return getVertexClass(face);
	}

	/**
	 * Indices 1 to 19 are mapped through a fixed table; 0 and every other value return 7.
	 */
	public static int remapVertex(int index) {
		switch (index) 
		{
		case 1: return 6;
		case 2: return 5;
		case 3: return 4;
		case 4: return 3;
		case 5: return 2;
		case 6: return 1;
		case 7: return 0;
		case 8: return 17;
		case 9: return 16;
		case 10: return 19;
		case 11: return 18;
		case 12: return 15;
		case 13: return 14;
		case 14: return 13;
		case 15: return 12;
		case 16: return 9;
		case 17: return 8;
		case 18: return 11;
		case 19: return 10;
		default: return 7;
		}
	}

	public final static int getFaceClass(int face) {
		switch (face) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
		case 13:
		case 15:
		case 17:
			return 2;
		case 10:
		case 11:
		case 18:
		case 19:
			return 1;
		default:
			return 0;
		}
	}

	public final static int getEdgeClass(int edge) {
		switch (edge) {
		case 2:
		case 3:
		case 6:
		case 7:
		case 11:
		case 14:
		case 15:
		case 19:
			return 2;
		case 8:
		case 9:
		case 16:
		case 17:
			return 1;
		default:
			return 0;
		}
	}

	public final static int getVertexClass(int face) {
		switch (face) {
		case 4:
		case 5:
		case 6:
		case 7:
			return 2;
		case 12:
		case 13:
		case 14:
		case 15:
			return 1;
		case 16:
		case 17:
		case 18:
		case 19:
			return 2;
		default:
			return 0;
		}
	}

	public static float minSeparation(Projector a, float[] axis, int feature,
			int dim, Projector b, VecF3D result) {
		float min = Float.MAX_VALUE;
		float[] scratch = scratchArray;
		float x, y, z = 0.0f;
		// The axis array holds feature axes of dim floats each; with dim 2, each axis uses two
		// floats and z stays 0.
		int axisSize = feature * dim, index = 0;
		while (index < axisSize) {
			x = axis[index++];
			y = axis[index++];
			if (dim == 2)
				z = 0.0f;
			else
				z = axis[index++];

			a.project(x, y, z, scratch);
			float s = scratch[0];
			float e = scratch[1];

			b.project(x, y, z, scratch);
			// For example, a at [0, 2] and b at [1, 5] give -5 and -1; the larger, -1, is negated
			// to an overlap of 1, and the smallest overlap over all axes is returned.
			float separation = s - scratch[1];
			float separation2 = scratch[0] - e;
			// a gap on any axis means the shapes do not overlap
			if (separation > 0 || separation2 > 0) {
				return 0.0f;
			}
			if (separation <= 0 && separation2 <= 0) {
				separation = Math.max(separation, separation2);
			} else if (separation < 0) {
				separation = separation;
			} else
				separation = separation2;
			separation = -separation;
			if (separation < min) {
				min = separation;
				if (result != null) {
					result.x = x;
					result.y = y;
					result.z = z;
				}
			}

		}
		return min;

	}

	/**
	 * dest must be seeded with a min above and a max below any value, as Box.project does, for the
	 * first value to set both ends.
	 */
	public static void expandRange(float[] dest, float e) {
		if (e < dest[0])
			dest[0] = e;
		if (e > dest[1])
			dest[1] = e;
	}

	public static Shape[] transformAll(Shape[] src, BoundingBox srcBounds,
			Shape[] out, BoundingBox outBounds) {
		int len = src.length;
		if (out == null)
			out = new Shape[len];
		for (int i = 0; i < len; ++i) {
			// Empty slots are filled with copies of the source shapes, and then every slot is
			// remapped from srcBounds into outBounds. out must be at least as long as src.
			if (out[i] == null)
				out[i] = (Shape) src[i].copy();
			out[i].transformFrom(src[i], srcBounds, outBounds);

		}
		return out;
	}

}
