package app.geom3d;

/**
 * Ranges scale with axis length, so compare them only along one axis.
 */
public interface Projector
{
	/**
	 * Get the projected range of the shape along an axis
	 * @param nx	axis (x), not requiring normalization
	 * @param ny
	 * @param nz
	 * @param range	float[2] allocated by caller, receives min and max
	 */
	void project(float nx, float ny, float nz, float[] range);
}
