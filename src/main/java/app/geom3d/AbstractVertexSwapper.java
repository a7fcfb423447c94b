/*
 * Swaps the position components of two vertices in an interleaved float array, so an index-based
 * sort can reorder vertices in place.
 */
package app.geom3d;

import sorting.IndexedSortable;
import sorting.Swappable;

abstract class AbstractVertexSwapper implements IndexedSortable, Swappable {
	
	private float[] vertexData;
	private int firstVertex;
	private int vertexStride;
	private int componentCount;

	@Override
	public void swap(int i, int j) {
		// Turns a sort index into an array offset. For example, firstVertex 2 and vertexStride 5
		// map i = 1 to (1 + 2) * 5 = 15.
		i = (i + firstVertex) * vertexStride;
		j = (j + firstVertex) * vertexStride;
		// Only vertices with two or three components are moved.
		if (componentCount <= 3) {
			float tx = vertexData[i + 0]; 
			float ty = vertexData[i + 1];
			vertexData[i + 0] = vertexData[j + 0];
			vertexData[i + 1] = vertexData[j + 1];
			vertexData[j + 0] = tx;
			vertexData[j + 1] = ty;
			if (componentCount == 3) {
				float tz = vertexData[i + 2];
				vertexData[i + 2] = vertexData[j + 2];
				vertexData[j + 2] = tz;
			}
		}
	}

}
