package ads.request;

/**
 * Implementations define the codes. GridIndexer returns 0 for equal, 1 for before, 2 for after and
 * -1 when either index is -1.
 */
public abstract class IndexComparator
{
   /**
    * Compares two indices and returns a code describing their order.
    */
   public abstract int compare(final int motif, int otherIndex);   
}
