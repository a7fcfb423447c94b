package app.store;

import app.pool.ItemHandler;
import app.pool.ItemQueue;
import app.pool.PooledItem;
import app.property.HasProperties;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.resource.ResourceUtil;
import app.serial.Persistent;
import app.uri.UriUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import ads.config.AppEngine;
import ads.config.SaveData;
import ads.config.SaveDataValidator;
import ads.render.FlagMatcher;
import ads.sort.Disposable;
import ads.sort.IntListener;
import ads.util.ObjectBlockList;
import log.Log;
import strutil.TextUtils;

/**
 * A base class for purchase providers.
 */
public abstract class PurchaseManager
implements IntListener, Disposable,
				ItemHandler, Persistent, HasProperties {   

	//-------------------------------------------------------------
	// Static Constants
	//-------------------------------------------------------------
	
	private static final String licenseKey =
					UriUtil.buildUri("dpsf", "grab", null);
	
	//-------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------
	
	/* bit literals for the transaction and restore operations */
    
    private final static int STARTED_TRANSACTION = 0x01;
    private final static int STARTED_RESTORE = 0x02;
    
    //-------------------------------------------------------------
    // Private Fields
    //-------------------------------------------------------------
    
    private int pendingMask;
    /**
     * These are bit masks over STARTED_TRANSACTION and STARTED_RESTORE. updateFlags posts a status
     * once successMask | failureMask equals pendingMask.
     */
    private int successMask;
    private int failureMask;
    
	/**
	 * Set only by onInit when persistent storage is enabled. While it is false, the first action-0
	 * event in handle also starts a restore.
	 */
	private boolean storageLoaded;
	/**
	 * Set by handle for every case-3 event. onIntValue clears it only after a save, or straight
	 * away when persistent storage is disabled.
	 */
	private boolean dirty;
	
	private String pendingSku;
	
	private final PropertyBag settings = new PropertyBag(8);
	
	/**
	 * The state is -1 until onInit. isReady is false in states -1 and 4, and native providers are
	 * accepted only in state 2.
	 */
	private int state = -1;    
    
    private final ObjectBlockList listeners =
    		new ObjectBlockList(2, 2);
    
    private ObjectBlockList transactions =
    		new ObjectBlockList(16, 32);
    
    /**
     * Local transaction ids start at 1000 and are persisted as TRANSACTION_ID_LOCAL_NEXT, so ids
     * keep increasing across restarts.
     */
    private int nextTransactionId = 1000;
    
    /**
     * Entry i of pendingResults belongs to entry i of pendingRecords. Both lists are only changed
     * together while holding the pendingRecords lock.
     */
    private ObjectBlockList pendingRecords =
    		new ObjectBlockList(8, 16);
    
    private ObjectBlockList pendingResults =
    		new ObjectBlockList(8, 16);
    
	private final FlagMatcher buffer =
			new FlagMatcher(1, 2048);
	
	private final AppEngine host;
	private final StoreCatalog productRegistry;
	private final ItemQueue eventQueue;
	
	//-------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------

	public PurchaseManager(final AppEngine host,
							final StoreCatalog products) {
				
		// initDefaults runs from this constructor, so an override executes before the subclass's
		// own fields are initialized and must not depend on them.
		this.host = host;
		// Loaded before it is stored, so onInit and readState only ever see the catalog after
		// ensureLoaded has run.
		products.ensureLoaded();
		this.productRegistry = products;
		
		eventQueue = new ItemQueue(32);
		// Events offered to this queue come back to handle when onIntValue drains it.
		eventQueue.setHandler(this);
		
		/* define the default properties */
		
		initDefaults(settings);
					
	}    
	
    //-------------------------------------------------------------
    // Exposed Methods
    //-------------------------------------------------------------

	public void removeListener(final TransactionListener listener) {
		this.listeners.remove(listener);
	}
	
    /**
     * Only the provider at index is tried, and false is returned when the store info fails the
     * product's validator.
     */
    public final boolean handleItem(final StoreProduct item,
    						final int index) {
    	    	    	
    	if (item.passesValidator(getStoreInfo())) {
    	
    		final Provider provider = item.getProvider(index);
    		
    		return handleRequest(provider);
    		
    	}
   	
    	return false;
    	    
    }
    
    /**
     * Tries to handle the given item using any provider.
     * If the item is not contracted to this store
     * it should not be handled and will be ignored.
     */
    
    public final boolean handleProduct(final StoreProduct item) {
    	
    	// Providers are tried in index order and the first one handleRequest accepts wins.
    	if (item.passesValidator(getStoreInfo())) {
    	
	    	final int size = item.getProviderCount();
	    	for (int i = 0; i < size; i++) {
	    		if (handleRequest(item.getProvider(i))) {
	    			return true;
	    		}
	    	}
    	
    	}
    	
    	return false;
    	
    }
    
    /**
     * Asks the item responsible for the given
     * provider of the product to verify it.
     */
    
    public final boolean verifyItem(final StoreProduct item,
    						final int index) {
    	
    	// No validator check is made here; the store item keyed by the provider name decides.
    	final Provider provider = item.getProvider(index);
    	
    	return getProducts().getItemByKey(provider.getName())
    				.canSell(provider, this);
    	
    }
	
    /**
     * Returns whether the store is available;
     * false unless overridden.
     */
    
    public boolean isAvailable() {
    	return false;
    }
    /**
     * Returns whether the store is ready for other
     * requests.
     */
    
    public final boolean isReady() {
    
    	final int s =
    		this.state;
    	
    	// The state is -1 before onInit; action 3 in handle sets 4.
    	return (s != -1) &&
    					(s != 4);
    			
    } 
    
	public void onInit() {

		prepareProducts(this.productRegistry);
		configureProducts(this.productRegistry);
		
		setState(2);
		
		// When persistent storage is disabled storageLoaded stays false, so the first action-0
		// event also restores purchases if restoring is enabled.
		if (getPropertyBag().getBoolean("PERSISTENT_STORAGE_ENABLED")) {
			this.storageLoaded = loadPersistentFlag();
		}
		
	}
	
    public void onPause() {

    }
		
	public void onReady() {

	}
    
	@Override
	public void onIntValue(final int value) {

		// process queued events
		
		final ItemQueue q = this.eventQueue;
		// The queue is drained first so events handled here can set dirty and be saved in the same
		// tick.
		q.drain();
		
		// execute certain operations
		// immediately as a blocking event
		
		if (this.dirty) {
			
			if (getPropertyBag().getBoolean(
					"PERSISTENT_STORAGE_ENABLED")) {
			
				
				/* do not block if the client
				 * declares that this is not possible
				 */
				
				if (getContext().getController().canBlock()) {
					
					saveToPersistentStorage();
					flushPending();
					
				} else {
					
					// Returns with dirty still set, so the save is retried on a later tick.
					return;
					
				}
				
			}
			
			// Also reached when persistent storage is disabled; pending records are then not
			// flushed.
			setDirty(false);
			
		}
		
	}
	
	public void onResume() {
		
	}

	public void onStop() {
		
	}
	
	public void onStart() {
		
	}
	
	public void registerListener(
						final TransactionListener listener) {
		// Duplicate registrations are ignored, so a listener is notified once per event.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}
    
    //-------------------------------------------------------------
    // Protected Methods
    //-------------------------------------------------------------  
    
    /**
     * Should be overridden to add to the bag
     * any store-specific properties.
     */
    
    protected void initDefaults(final PropertyBag props) {
     	    	
    	// PERSISTENT_STORAGE_ENABLED gates both loading in onInit and saving in onIntValue.
    	// RESTORE_PURCHASES_ENABLED only affects the automatic restore in handle.
    	props.setBoolean("PERSISTENT_STORAGE_ENABLED", true);
    	props.setBoolean("RESTORE_PURCHASES_ENABLED", true);
    	
    	props.setBoolean("ENTER_PURCHASE_CODE_ENABLED", false);
    	props.setBoolean("ENTER_CONSUMABLES_ENABLED", false);
    	
    	props.setBoolean("VISIBLE", true);
    	
    }
    
    protected void setState(final int state) {
        this.state = state;
    }
    
    protected void setPendingSku(final String sku) {
    	this.pendingSku = sku;
    }
    
	protected void setDirty(final boolean flag) {
		this.dirty = flag;
	}
	
    //-------------------------------------------------------------
    // Implementation of Disposable
    //-------------------------------------------------------------  
    
	@Override
	public void destroy() {

	}
	
    //-------------------------------------------------------------
    // Implementation of Persistent
    //-------------------------------------------------------------

    @Override
    public void readState(final DataInput in) throws IOException {
      	
    	// throws IOException if fails
    	String s = in.readUTF();
    	
    	// The stream must start with a "VALIDATE" header; anything else aborts before any state is
    	// read.
    	if (!s.equals("VALIDATE")) {
    		throw new IOException("Record store corrupted!");
    	}
    	
    	while (true) {

    		// throws IOException if fails
    		s = in.readUTF();
    		
    		// An empty name ends the product list. writeState writes only this terminator, so
    		// streams it produced carry no entries for this loop.
    		if (s.equals("")) {
    			break;
    		}
    		
    		// may be null, in this case we do nothing
    		final StoreProduct p =
    					productRegistry.getProduct(s);	    	
    		
    		if (p != null) {
    			p.readState(in);
    		}
    		
    	}
    	
    	// Errors from here on are swallowed, so a damaged property block leaves whatever products
    	// and transactions were already loaded.
    	try {
    		
    		final PropertyBag props = new PropertyBag(32);    	
    		props.readFrom(in);
    		
        	final String productSkuStr =
        			props.getString("PRODUCT_SKUS");
        	
        	if (productSkuStr != null) {
        		
        		// SKUs are stored comma-joined, e.g. "a,b" for two products, matching writeState.
        		final String[] arr =
        					TextUtils.split(productSkuStr, ',', false);
        		final int size = arr.length;
        		
        		for (int index = 0; index < size; index++) {
        			
        			String current = arr[index];
        			
        			StoreProduct product = productRegistry.getProduct(current);
        			
        			if (product != null) {
        				
            			product.loadProductState(props);
            			
            			if (!product.isValid()) {        				
            				String errCode = "Invalid prooduct: " + current;     				
            				Log.failIllegalState("PurchaseManager", "fromStream", errCode);        				
            			}
            			
            		}
        			
        		}
        		
        	}
        	
        	// Keeps the constructor default of 1000 when the key is absent.
        	this.nextTransactionId =
        			props.getIntOr(
        					"TRANSACTION_ID_LOCAL_NEXT",
        							this.nextTransactionId);
        	
        	final String transStr =
        			props.getString("TRANSACTION_IDS");
        			
        	if (transStr != null) {
        		
        		String[] ids =
        				TextUtils.split(transStr, ',', false);
        		
        		int size = ids.length;
        		for (int index = 0; index < size; index++) {
        			
        			String id = ids[index];
        			Transaction transaction = new Transaction();
                	transaction.loadFrom(props, id);
                	
                	// Transactions with a missing name, time or SKU, or a result other than 0 or
                	// 2, are dropped.
                	if (transaction.isValid()) {
                		this.transactions.add(transaction);
                	}
                	
        		}
        		
        	}
        	
        	final int size = this.productRegistry.getItemCount();
        	
        	for (int index = 0; index < size; index++) {
        		this.productRegistry.getItemAt(index).loadState(props);
        	}
        	
    	} catch (final IOException e) {
    		; /* ignore */
    	}
    
    }
    
    @Override
    public void writeState(final DataOutput out) throws IOException {
        	    
        // throws IOException
		out.writeUTF("VALIDATE");
	
		final PropertyBag props = new PropertyBag( 32 );
    	
        final int productCount = this.productRegistry.getProductCount();
        
        final ObjectBlockList registered =
        		new ObjectBlockList(productCount, 0);
        
    	for (int i = 0; i < productCount; i++) {
        	
        	final StoreProduct product =
        				this.productRegistry.getProductAt(i);
        	
        	// A product is saved when it is flagged 128 or has purchased units, unless it is
        	// flagged 64.
        	boolean transactional = false;
        	
        	if (product.containsAny(128)) {
        		transactional = true;
        	} else if (product.getUnitsPurchased() > 0) {
        		transactional = true;
        	}
        	
        	/* products flagged with 64 are not saved locally */
        	
        	if (transactional && !product.containsAny(64)) {
        		product.writeProductState(props);
            	// Names collected here become PRODUCT_SKUS, which readState uses to call
            	// loadProductState.
            	registered.add(product.getProductName());
        	}
        	
    	}
    	
    	if (registered.size() > 0) {
    		String value = TextUtils.joinList(registered, ',');
    		props.put("PRODUCT_SKUS", value);
    	}
    	
    	// throws IOException
    	out.writeUTF(""); /* include an empty "next product" */
    	
    	// The property block follows the empty terminator, because readState reads the bag only
    	// after the product list ends.
    	props.setInt("TRANSACTION_ID_LOCAL_NEXT", this.nextTransactionId);
    	int size = this.transactions.size();
    	
    	if (size > 0) {
    		
    		String arr[] = new String[size];
        	for (int i = 0; i < size; i++) {
        		final Transaction transaction =
        					(Transaction) this.transactions.get(i);
        		// Each transaction writes keys under its own name. TRANSACTION_IDS lists those
        		// names so readState can find them again.
        		transaction.saveTo(props);
        		arr[i] = transaction.getName();
        	}
        	
        	String value = TextUtils.joinWithChar(arr, ',');
    		props.put("TRANSACTION_IDS", value);
    	
    	}
    	
    	// give items the
    	// chance to store their own data
    	
    	final int itemCount =
    			this.productRegistry.getItemCount();
    	
    	for (int i = 0; i < itemCount; i++) {
    		final StoreItem item =
    				this.productRegistry.getItemAt(i);
    		item.saveState(props);
    	}
        	
    	// write out the properties
    	// throws IOException
    	
    	props.writeTo( out );
    
    }
    
	//---------------------------------------------------------------------
	// Implementation of ItemHandler
	//---------------------------------------------------------------------

    @Override
	public void handle(PooledItem item) {
		
		final TransactionEvent event =
				(TransactionEvent) item;
		
		// item.index is the event kind: 0 from postEvent, 2 from postStatus, 3 from
		// postProductWithTransaction.
		switch (item.index) {
		
			case 0: {
				
				final int action = event.quantity;
				
				// Result code 0 starts an operation, and 3 and 6 set states 4 and 3. Other codes
				// only reach the listeners.
				if (action == 0) {
					
					// also restore purchases when nothing
					// was loaded from the persistent storage
					
					startOperation(!this.storageLoaded &&
							getPropertyBag().getBoolean("RESTORE_PURCHASES_ENABLED")
								? (STARTED_TRANSACTION | STARTED_RESTORE)
								: STARTED_TRANSACTION);
					
				} else if (action == 3) {
					setState(4);
				} else if (action == 6) {
					setState(3);
				}
				
				break;
				
			}
			
			case 2: {

				// Status 0 means every pending flag succeeded (state 2). Any failure makes
				// updateFlags post 6, giving state 3.
				if (event.quantity == 0) {
					setState(2);
				} else {
					setState(3);
				}
				
				break;
				
			}
			
			case 3: {

				final Transaction transaction = event.provider;
				
				// No transaction is attached when no identifier was given or the result is not 0
				// or 2. The product is then just reset to state 0.
				if (transaction != null) {
			    	processTransaction(transaction, event.payload2,
			    			event.product);
				} else {
					event.product.setState(0);
				}
				
				// Set for every result, so onIntValue saves and flushes on its next run.
				setDirty(true);
				
				break;
				
			}
			
		}
		
		/* pass the event to all listeners */
		notifyListeners((TransactionEvent) item);
		
	}
	    
	//-------------------------------------------------------------
	// Abstract Methods
	//-------------------------------------------------------------

	protected abstract boolean canHandle(final StoreProduct item);
	    
    /** 
     * Whether the application will handle the given
     * provider locally. 
     */

	boolean handleRequest(final Provider provider) {
	
		// certain native transactions are disallowed
		if (provider.isNative() &&
					getState() != 2) {
			return false;
		}
		
		/* the product handler is responsible
		 * for deciding how to deal with the
		 * given purchase request...
		 */
		
		final StoreItem item =
				getProducts().getItemByKey(provider.getName());
		
		return item.canPurchase(provider, this);
		
	}
    
    protected boolean canRestoreItem(final StoreProduct item) {
    	return false;
    }
    
	/**
	 * Initiates a purchase request for the given
	 * product and provider.
	 */
	
	public final boolean requestPurchase(final StoreProduct item, 
										final int providerIndex) {
		
		final Provider provider =
				item.getProvider(providerIndex);
		
		// Same rule as handleRequest: native providers are accepted only while the state is 2.
		if (provider.isNative() && state != 2) {
			
			// requested a transaction while billing
			// was either restricted or unsupported!
			
			return false;
			
		}
		
		// The product is marked 1 while the store item processes the request, and returned to 0 if
		// the item declines.
		item.setState( 1 );		
		
		final boolean handled =
			getProducts().getItemByKey(provider.getName())
				.processTransaction(item, provider, this);
	
		if (!handled) {
			item.setState( 0 );
		}
		
		return handled;
		
	}

    /**
     * Initiates a restore operation for all items.
     */
    
    public final void beginRestore() {
    	startOperation(STARTED_RESTORE);
    }
    
    /**
     * Returns if was possible to save to the persistent storage.
     * 
     * WARNING: this method is slow and should be called sparingly!
     * 
     * @return Whether was possible to save the record store.
     */
    
    public boolean saveToPersistentStorage() {

    	ResourceBank resourceBank = getContext().getTaskQueue();        	
    	// Save and load must use the same licenseKey and 11, so the record written here is the one
    	// loadPersistentFlag reads.
    	return ResourceUtil.saveRecord(this, resourceBank, licenseKey, 
										11, 
											resourceBank.getGeneration(), 
												resourceBank.getLastError());
        	
    }
	
    /**
     * Returns if was possible to load from the persistent storage.
     * 
     * WARNING: this method is slow and should be called sparingly!
     * 
     * @return Whether was possible to load the record store.
     */

	public boolean loadPersistentFlag() {
        	
		ResourceBank resourceBank = getContext().getTaskQueue();        	
    	return ResourceUtil.loadRecord(this, resourceBank, licenseKey, 
										11, 
											resourceBank.getGeneration(), 
												resourceBank.getLastError());
    }

	/**
	 * Whether handled the local fulfilling
	 * of the requested provider.
	 */
	
	protected boolean tryFulfill(final StoreProduct product,
										final Provider provider) {
		
		String name = provider.getName();
		
		final CountedStoreItem item =
			(CountedStoreItem) getProducts().getItemByKey(name);
		
		if (item != null) {
			
			// The provider's priority is the unit count to consume, e.g. priority 2 needs at least
			// 2 units held.
			int qtd = provider.getPriority();
			
			if (item.getUnitsHeld() < qtd) {
				// Fails with no units removed.
				return false;
			}
			
			item.removeUnits(this, qtd);
			
			final long time = currentTime();
			
			// A local id, e.g. "1000", after which the next call returns "1001".
			name = nextIdString();
			
			/* immediately post the purchase
			 * transaction as successful
			 */
			
			postProductWithTransaction(product, 					
										0,
											time, name, null);
							
			// Posted as result 0 with that id, so it is recorded as a transaction when the event
			// is handled.
			return true;
			
		}
		
		return false;
		
	}
	    	
    //-------------------------------------------------------------
    // Private Methods
    //-------------------------------------------------------------  
    
	/**
	 * Tries to process a pending transaction,
	 * storing the transaction when new and
	 * updating the state of the product.
	 */
	
	private void processTransaction(final Transaction transaction,
						final Object result, final StoreProduct product) {
		
		// Only the first event for a given id and result is recorded and queued. Repeats are
		// ignored and leave the product state unchanged.
		final int purchaseResult = transaction.getPurchaseResult();
		
		boolean shouldPostTransaction = false;
		
		if (purchaseResult == 0) {
			
			/* if the transaction does not
			 * exist, mark it as new
			 */
			
			if (addIfAbsent(transaction)) {
				
				shouldPostTransaction = true;
				
				// Without flag 32 the product is left in state 2 and its units are not changed
				// here.
				if (!product.containsAny(32)) {
					
		            product.setState(2);
		            
				} else {
			            	
		            // by default, update the number of units
		            applyTransaction(purchaseResult, product);
		            product.setState(0);
		                
				}
				
			}
            		            
		} else if (purchaseResult == 2) {
            
          // Result 2 is recorded the same way, but units change only when flag 32 is set.
          if (addIfAbsent(transaction)) {
				
        	    shouldPostTransaction = true;
				
				// update units when the
				// product is flagged for it
				
				if (product.containsAny(32)) {
			        applyTransaction(purchaseResult, product);
			    }
			            	
			    product.setState(0);
        	
          }
    	            
        } else {
        	
    	    // Any other result only resets the product.
    	    product.setState(0);
            
        }
		
		if (shouldPostTransaction) {
			// Queued for flushPending, which runs right after the next save in onIntValue.
			queuePending(transaction, result);
        }
	
	}
	
	/**
	 * Updates the purchased and held units
	 * of the product according to the result.
	 */
	
	private void applyTransaction(final int purchaseResult,
									final StoreProduct product) {
    	
    	// quantity to be updated
    	int qtd = 0;
    	
    	int lastUnits = product.getUnitsHeld();
    	
    	final SaveDataValidator validator =
    				product.getValidator();
    	
    	// Result 0 adds the quantity to both purchased and held units, e.g. 2 held plus quantity 3
    	// gives 5.
    	if (purchaseResult == 0) {
    		
    		qtd = product.getQuantity();
            
    		product.setUnitsPurchased(
			   		product.getUnitsPurchased() + qtd);
    		
			/* update the inventory units
			 * according to the quantity
			 * held by the product
			 */
			
    		product.setUnitsHeld(lastUnits + qtd);
			
    		if (validator != null) {
    			validator.allowSave(getStoreInfo());
    		}
    		
    	} else {
    		
    		qtd = product.getQuantity();
    		qtd = -qtd;
    		
			// Other results reduce held units only, clamped at 0: 2 held minus quantity 3 gives 0,
			// while purchased units stay as they are.
			lastUnits += qtd;
			
			if (lastUnits < 0) {
				lastUnits = 0;
			}
			
			product.setUnitsHeld(lastUnits);
			
    	}
    	
    	// the item may also have to do the updates
    	
        if (product.containsAny(2048)) {
        	
        	// The label names the CountedStoreItem that also holds units. It receives the full
        	// delta (-3 in the example above), not the clamped one.
        	final String key = product.getLabel();
        	final CountedStoreItem holder =
        			(CountedStoreItem) getProducts().getItemByKey(key);
        	holder.adjustUnits(this, qtd);
        	
        }
    	
    }  

	private void flushPending() {
		
		synchronized (pendingRecords) {
			
			if (pendingRecords.size() > 0) {
				
				// Both lists are kept when shouldFlush returns false, so they are offered again
				// after the next save.
				if (shouldFlush(pendingRecords, pendingResults)) {
					pendingRecords.clear();
					pendingResults.clear();
				}
				
			}
			
		}
		
	}
	
	private void pruneTransactions(final boolean onlyActive) {
		
		this.productRegistry.resetProductStates(onlyActive);
		
		// Iterates backwards so removeAt does not shift entries not yet visited.
		for (int i = transactions.size() - 1; i >= 0; i--) {
			
			final Transaction p =
					(Transaction) transactions.get(i);
			
			final StoreProduct item =
				this.productRegistry.getProduct(p.getSku());
			
			// With onlyActive set, transactions whose product is inactive are kept.
			if (!onlyActive || item.isActive()) {
				transactions.removeAt(i);
			}
			
		}
		
	}
	
	/**
	 * Posts an update of the state of the store.
	 */
	
	private final void postStatus(final int state) {
			
		TransactionEvent ev = new TransactionEvent();
		
		ev.setTransaction(2,
				null, state, now());
		
		enqueue(ev);
		
	}
	
	/**
	 * Posts a simple event to the store
	 * whose result is indicated by the
	 * subclass-specific error code.
	 */
	
	protected final void postEvent(final int resultCode) {
		
		final TransactionEvent ev =
				new TransactionEvent();
		
		ev.setTransaction(0,
				null, resultCode, now());
		
		enqueue(ev);
		
	}
	
	/**
	 * Posts a transaction for the given
	 * item without an identifier.
	 */
    
	protected final void postProduct(final StoreProduct product,
											final int error) {
		
		final long time = currentTime();
		
		postProductWithTransaction(product, 
					error, time, null, null);
		
	}
	
	// called by subclasses to update the current
	// flags when a requested operation was processed;
	// posts the result once all pending flags are done
	
	protected final void updateFlags(final int type,
								final int pendingFlags) {
				
		// Type 0 counts the flags as succeeded; any other type counts them as failed.
		if (type == 0) {
			successMask |= pendingFlags;
		} else {
			failureMask |= pendingFlags;
		}
		
		int flags = (successMask | failureMask);
		
		// E.g. with pendingMask 3, a success for 1 posts nothing. A later failure for 2 makes the
		// union 3 and posts 6.
		if (flags == pendingMask) {
			
			postStatus(failureMask != 0 ?
						6 : 0);
			
		}
		
	}
	
	protected boolean shouldFlush(final ObjectBlockList records,
			final ObjectBlockList results) {
		return true; // override in subclasses...
	}
	
	/**
	 * Posts the purchase transaction
	 * for the product with the
	 * given parameters.
	 * 
	 * @param item The product being processed.
	 * @param errorMode The result code; 0 and 2 also record a transaction.
	 * @param time When the operation occurred.
	 * @param identifier The identifier for the transaction.
	 * @param result Any optional data attached to the transaction.
	 */
    
	protected final void postProductWithTransaction(final StoreProduct item, 
									final int errorMode, 
									 final long time,
									  final String identifier,
									  	final Object result) {
		
		final TransactionEvent event = 
				new TransactionEvent();
		
		event.setTransaction(3, item, errorMode, time);
		
		// Only results 0 and 2 with an identifier carry a Transaction. Others reach handle with
		// none and just reset the product.
		if (identifier != null &&
				(errorMode == 0 || errorMode == 2)) {
			
			final Transaction p =
					new Transaction(identifier, errorMode, time,
								item.getProductName());
			
			event.setProviderData(p, result);
			
		}
		
		/* enqueue the event to the handler */
		enqueue(event);
		
	}
	
	private void queuePending(final Transaction provider,
									 final Object result) {
		
		// Uses the same lock as flushPending, which keeps both lists the same length.
		synchronized (pendingRecords) {
			
			this.pendingRecords.add( provider );
			this.pendingResults.add( result );
			
		}
		
	}
	
	protected boolean flushPendingSku() {
		
		final String sku = this.pendingSku;
		
		if (sku != null) {
			
			final StoreProduct p =
					getProducts().getProduct(sku);
			
			if (p != null) {
				// Result 1 carries no identifier, so handle just resets the product to state 0.
				postProduct(p, 1);
			}
			
			// Cleared even when the SKU is no longer in the catalog. A true return only means a
			// SKU was pending.
			this.pendingSku = null;
			
			return true;
			
		}
		
		return false;
		
	}
	
	private void enqueue(final TransactionEvent type) {
		this.eventQueue.offer(type);
	}
	
    /* returns the current value for the local
     * "in-memory" transaction identifier and increments it */
    
    protected final String nextIdString() {
    	// Post-increment: returns the current value, e.g. "1000", and leaves 1001.
    	return Integer.toString(nextTransactionId++);
    }
    
    //-------------------------------------------------------------
    // Protected Methods
    //-------------------------------------------------------------
    
	/** 
	 * Called during initialization.
	 */
	
	protected final void prepareProducts(final StoreCatalog productRegistry) {
		;
	}
	
	protected final AppEngine getContext() {
		return this.host;
	}
	
	protected final long now() {
		return System.currentTimeMillis();
	}
	    
    protected final long currentTime() {
    	return now(); 
    }
	       
	/** 
	 * Hook for subclasses, called during initialization.
	 */
	
	protected void configureProducts(final StoreCatalog productRegistry) {
		;
	}
	
	private void addTransaction(final Transaction transaction) {
		this.transactions.add(transaction);
	}
	    
	//-------------------------------------------------------------
	// Private Methods
	//-------------------------------------------------------------
	
	/**
	 * Returns whether the transaction was added successfully. 
	 */
	
	private boolean addIfAbsent(final Transaction transaction) {
		
		// A duplicate means the same name and the same purchase result.
		if (findTransaction(transaction) == null) {
			
			// add the new transaction
			addTransaction(transaction);			
			return true;		
			
		}
		
		return false;
		
	}
	
	private void notifyListeners(final TransactionEvent event) {
		
		final ObjectBlockList listeners =
				this.listeners;
		
		final int size =
				listeners.size();
		
		// notify all listeners, sequentially
		
		for (int i = 0; i < size; i++) {
			((TransactionListener) listeners.get(i)).
								onTransactionEvent(event);
		}
		
	}
	
	private Transaction findTransaction(final Transaction transaction) {
		
		final String name = transaction.getName();
		final int result = transaction.getPurchaseResult();
		
		final ObjectBlockList transactions =
				this.transactions;
		
		final int size = transactions.size();
		
		int index = -1;
		
		// search for existing transactions
		
		for (int i = 0; i < size; i++) {
			
			final Transaction current =
				((Transaction) transactions.get(i));
			
			// Both name and result must match, so a refund (2) of an earlier purchase (0) with the
			// same id is stored as its own entry.
			if (name.equals(current.getName())) {
				if (result == current.getPurchaseResult()) {
					index = i;
					break;
				}
			}
			
		}
		
		if (index == -1) {
			return null;
		}
		
		return (Transaction) transactions.get(index);
		
	}
    
    //-----------------------------------------------------------------
	// Operations
	//-----------------------------------------------------------------

    /**
     * Starts the given operation for all items handled by the manager.
     */
    
	public final void startOperation(final int operationType) {
		
		// when starting we need to clear all flags
		// that indicate what (if anything) was completed
		
		this.pendingMask = operationType;
		
		// Reset before state 1, so results from an earlier operation cannot complete this one.
		this.successMask = 0;
		this.failureMask = 0;
		
		setState(1);
		
		// when dealing with a restore operation, we need
		// to clear the matching transactions in order to
		// enforce a new update of these items
        		
		if ((operationType & STARTED_RESTORE) != 0) {
			// Removes stored transactions of active products, so restored ones are not ignored as
			// duplicates by addIfAbsent.
			pruneTransactions(true);
		}
        
        // run the operation
   		onStateChanged(operationType);
        
    }
	    	
	protected abstract void onStateChanged(final int newState);

	public final int getActiveCount() {
		int count = 0;
		if (isReady()) {
			// Returns 0 while the store is not ready.
			count = productRegistry.getVisibleCount();
		}
		return count;
	}
	
	public final int getState() {
		return state;
	}	
		
	protected final String getPendingSku() {
		return this.pendingSku;
	}
	
	protected final SaveData getStoreInfo() {
		return getContext().getController().getCurrentPage();
	}
		
	public final StoreCatalog getProducts() {
		return this.productRegistry;
	}
	
    @Override
    public final PropertyBag getPropertyBag() {
    	return this.settings;
    }
          
  }
