package app.store;

import strutil.TextUtils;

/**
 * Names of the transaction results, indexed by their numeric value.
 */

public abstract class PurchaseResults {
	
	//-------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------
	
	private static final String[] RESULT_NAMES = { 
												   "PURCHASED",
	                                               "CANCELED",
	                                               "REFUNDED"
	                                        	 };
	
	//-------------------------------------------------------------
	// Static Methods
	//-------------------------------------------------------------
	
	/**
     * Whether the product with the given identifier
     * exists in the manager and is owned.
     */

    public static boolean isOwned(final PurchaseManager m, final String identifier) {
        
    	// False for a null manager or for an identifier not in the catalog.
    	if (m != null) {   
    		final StoreProduct p =
    				m.getProducts().getProduct(identifier);
            return ((p != null) && p.isOwned());    		         
        }
    	
        return false;
        
    }
	
    /** converts the string in to a corresponding constant result */    
    
    static int parseResult(final String result) {
        
        // The position in RESULT_NAMES is the numeric result: PURCHASED 0, CANCELED 1, REFUNDED 2.
        // These names are persisted, so reordering changes what stored records load as.
        int index = TextUtils.indexOfInArray(RESULT_NAMES, result);
                
        // Unknown names give -1, which Transaction.isValid rejects.
        if (index == -1) {
            return -1;
        }
        
        return index;
                
    }
    
    /** returns a descriptive string for the given result */    
    
    static String resultName(final int result) {    	
        // Only 0 to 2 are valid; any other value throws ArrayIndexOutOfBoundsException.
        return RESULT_NAMES[result];        
    }
      
}
