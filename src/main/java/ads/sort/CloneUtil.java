package ads.sort;

/**
 * Container class for utility methods that deal with object cloning and copying.
 *
 *
 */
public abstract class CloneUtil {

	/**
	 * Copies the given objects with {@link Copyable#copy}.  Any object in the
	 * array that is not <code>Copyable</code> is stored as <code>null</code>
	 * in the target.
	 *
	 * @param source the source array from which to clone the objects
	 * @param sourcePos the starting position as a logical index in the source
	 * array
	 * @param targetItems the target location to which to place the clones
	 * @param targetPos the starting location in the target array at which to
	 * place the clones
	 * @param count the number of items that will have been copied upon
	 * successful completion
	 * @return a reference to <code>targetItems</code>, for convenience
	 */
	public static Object [] cloneObjects (Object [] source,int sourcePos,Object [] targetItems,int targetPos,int count) {
		// The source must hold at least sourcePos + count items, and the target must have room
		// from targetPos. Every source slot fills exactly one target slot, so positions stay
		// aligned.
		int limit = sourcePos + count;
		for (int i = sourcePos; i < limit; i++) {
			Object obj = source [i];
			if (obj instanceof Copyable) {
				targetItems [targetPos] = ((Copyable) obj).copy();
				targetPos++;
			} else {
				// Nulls and objects that are not Copyable both become null in the target.
				targetItems [targetPos] = null;
				targetPos++;
			}
		}
		return targetItems;
	}


	/**
	 * Copies the given objects with {@link Copyable#copy}.  If any object in
	 * the array is <code>null</code>, then <code>null</code> is stored at its
	 * position in the target.
	 *
	 * @param source the source array from which to clone the objects
	 * @param sourcePos the starting position as a logical index in the source
	 * array
	 * @param targetItems the target location to which to place the clones
	 * @param targetPos the starting location in the target array at which to
	 * place the clones
	 * @param count the number of items that will have been copied upon
	 * successful completion
	 * @return a reference to <code>targetItems</code>, for convenience
	 */
	public static Copyable [] cloneItems (Copyable [] source,int sourcePos,Copyable [] targetItems,int targetPos,int count) {
		// The same bounds rule applies as in cloneObjects. For example, sourcePos 2, targetPos 0
		// and count 3 map source 2..4 onto target 0..2.
		int limit = sourcePos + count;
		for (int i = sourcePos; i < limit; i++) {
			Copyable obj = source [i];
			if (obj != null) {
				// If copy returns something that is not Copyable, this cast throws
				// ClassCastException.
				targetItems [targetPos] = (Copyable) (obj.copy());
				targetPos++;
			} else {
				targetItems [targetPos] = null;
				targetPos++;
			}
		}
		return targetItems;
	}

	/**
	 * Copies the given objects with {@link Copyable#copy}.  If any object in
	 * the array is <code>null</code>, then <code>null</code> is stored at its
	 * position in the target.  This method is equivalent to calling
	 * <code>cloneItems(source,0,targetItems,0,source.length)</code>.
	 *
	 * @param source the source array from which to clone the objects
	 * @param targetItems the target location to which to place the clones
	 * @return a reference to <code>targetItems</code>, for convenience
	 */
	public static Copyable [] cloneAllItems (Copyable [] source,Copyable [] targetItems) {
		// The target must be at least as long as the source.
		return cloneItems(source,0,targetItems,0,source.length);
	}

	public static Object cloneItem (Copyable original) {
		// A null original gives null instead of a copy.
		if (original == null) return null;
		return original.copy();
	}

}
