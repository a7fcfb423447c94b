/*
 * Sorts vertices by a parallel float key array, swapping each key together with its vertex so
 * compare and swap stay aligned.
 */
package app.geom3d;

import ads.sort.ComparisonUtil;

class FloatVertexSwapper extends AbstractVertexSwapper {
	
	private float[] keys;
	
	public FloatVertexSwapper() {
		
	}

	@Override
	public void swap(int i, int j) {
		super.swap(i, j);
		float tf = keys[i];
		keys[i] = keys[j];
		keys[j] = tf;
	}

	@Override
	public int compare(int i, int j) {
		return ComparisonUtil.compareFloat(keys[i], keys[j]);
	}

}
