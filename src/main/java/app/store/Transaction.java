package app.store;

import app.property.PropertyBag;
import app.property.PropertyUtil;
import app.resid.Named;

/**
 * Represents a product transaction registered with a store.
 */

public class Transaction implements Named {    
    //-------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------   
	public Transaction(final String name,
			final int transactionResult,
			final long time, final String itemName) {
		
		this.name = name;
		this.purchaseResult = transactionResult;
		this.time = time;
		this.sku = itemName;		
	}
	
    /**
     * The sentinels here (-1 result, Long.MIN_VALUE time, null name and SKU) keep isValid false
     * until loadFrom supplies each field.
     */
    Transaction() {
        this.name = null;
        this.purchaseResult = -1; 
        this.time = Long.MIN_VALUE;
        this.sku = null; 
    }
    
    //-------------------------------------------------------------
    // Exposed Methods
    //-------------------------------------------------------------
    
    /** Returns the transaction identification */
       
    @Override
    public final String getName() {
        return this.name;
    }    
    
    /** Returns the result of the purchase */
    
    public final int getPurchaseResult() {
        return this.purchaseResult;
    }
    
    public final String getSku() {
        return this.sku;
    }
            
	//-------------------------------------------------------------
	// Persistence
	//-------------------------------------------------------------   

    /**
     * Parse the details of the transaction, 
     * as they appear in the given table.
     */
    
    public void loadFrom(final PropertyBag props,
    							final String referenceName) {
       	
		// Keys are read under TRANSACTION joined with the reference name, the same prefix saveTo
		// writes.
		this.name = referenceName;
		
		// build the prefix of the transaction, using
		// its reference name as the table parent...
		
		final String prefix = 
				PropertyUtil.joinKey("TRANSACTION",
														referenceName);
		
		// read the transaction result, parsing it into its numeric form
		String result = props.getString(PropertyUtil.qualify("PURCHASE_RESULT", prefix));

		// A missing result keeps -1, and an unknown name also parses to -1.
		if (result != null) {
		    this.purchaseResult = PurchaseResults.parseResult(result);
		}
		
		// load the time, keeping the current one as default...
		final String key = PropertyUtil.qualify("TIME", prefix); 
        // A missing TIME keeps Long.MIN_VALUE, which isValid rejects.
        this.time = props.getLongOr(key, this.time);
        
        // read the sku value
        final String item = PropertyUtil.qualify("SKU", prefix); 
        this.sku = props.getString(item);
    	
    }    
     
    public boolean isValid() {
    	
        if (this.name == null) {
            return false;
        }
	        
        // Only purchased (0) and refunded (2) results are kept; canceled ones are not.
        final boolean valid =
        	this.purchaseResult == 0 ||
        	 this.purchaseResult == 2;
        
        if (!valid) {
            return false;
        }
                
        if (this.time == Long.MIN_VALUE) {
        	return false;
        }
        
        return this.sku != null;
        
    }
    
    /**
     * purchaseResult must be 0 to 2 here or resultName throws. Transactions that pass isValid
     * always meet this.
     */
    public void saveTo(final PropertyBag bag) {
    	
    	// Uses the same prefix loadFrom reads, so a saved transaction loads back under its name.
    	final String key =
    			PropertyUtil.joinKey(
    					"TRANSACTION", this.name);
    	
    	// root transaction key
    	bag.setString(PropertyUtil.qualify("PURCHASE_RESULT", key), 
    								PurchaseResults.resultName(purchaseResult));

    	// attributes
    	bag.setLong(PropertyUtil.qualify("TIME", key),
    						this.time);
    	
    	bag.setString(PropertyUtil.qualify("SKU", key), this.sku);
    	
    }

    //-------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------   

    private String name;
    
    private int purchaseResult;
    
    private long time;   
    
    private String sku;
    
}
