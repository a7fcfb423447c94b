/*
 * Receives transaction events through one callback that takes a TransactionEvent.
 */
package app.store;

public interface TransactionListener {
    void onTransactionEvent(TransactionEvent transactionEvent);
}
