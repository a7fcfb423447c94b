/*
 * A growable array of reusable shapes, handed out in order and returned by stepping a counter
 * back.
 */
package app.geom3d;

import ads.util.ArrayOps;

public class ShapePool {
	private Shape[] pool;
	private int size = 0;
	private final int capacity;

	public ShapePool(int cap) {
		capacity = cap;
	}

	public Shape acquire() {
		if (pool == null || pool.length == size) {
			if (pool == null) {
				pool = new Shape[capacity];
			} else {
				pool = (Shape[]) ArrayOps.copyObjectsInto(pool, new Shape[2 * pool.length]);
			}
		}
		// The slot holds null until register fills it, and when the array is full it grows by
		// doubling.
		return pool[size++];
	}

	public Shape register(Shape s) {
		pool[size - 1] = s;
		return s;
	}

	public void release() {
		size--;
	}

	public void releaseMany(int n) {
		size -= n;
	}

}
