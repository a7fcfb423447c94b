package ads.sort;

/**
 * Interface class for objects which can compare int values.
 * 
 *
 */
public interface IntComparator {
	
	/**
	 * @return a result code describing how the first integer value
	 * compares to the second according to the comparison rules of the
	 * implementing class
	 */
	public int compare (int first,int second);

}
