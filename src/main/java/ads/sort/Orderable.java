package ads.sort;

/**
 * Indicates that the reference object can be compared to other objects
 * in an order.
 * 
 */
public interface Orderable {
	
	/**
     * Compares this object with the specified object.
     * 
     * @param obj the object to compare against this one
     * @return 1 if the reference object is less than, or 'before' the indicated
     * object, 2 if it is larger than or 'after' it, 0 if they are equal, or -1
     * if they cannot be compared
     */
    public int compareTo (Object obj);

}
