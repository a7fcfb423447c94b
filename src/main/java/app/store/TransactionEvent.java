/*
 * Pooled record of one transaction: a product, a quantity, a provider transaction and a payload,
 * plus the index and stamp inherited from PooledItem. reset clears the product after the pooled
 * reset.
 */
package app.store;

import app.pool.PooledItem;

public class TransactionEvent extends PooledItem {
    public StoreProduct product;
    public int quantity;
    public Transaction provider;
    public Object payload2;

    @Override
    public void reset() {
        super.reset();
        this.product = null;
    }

    /**
     * Completed only for index 3 with quantity 0.
     */
    public boolean isCompleted() {
        return this.index == 3 && this.quantity == 0;
    }

    public void setTransaction(int n, StoreProduct storeProduct, int n2, long l) {
        this.index = n;
        this.product = storeProduct;
        this.quantity = n2;
        this.stamp = l;
    }

    public void setProviderData(Transaction transaction, Object object) {
        this.provider = transaction;
        this.payload2 = object;
    }
}
