/*
 * Runs one lookup through the transaction storage and hands the outcome to the caller's callback.
 * On success, customer and merchant receipts are built and set on the found transaction before the
 * caller sees it. Storage failures are forwarded unchanged. withReceipts sets the receipts on the
 * transaction it is given and returns that same object.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

/**
 * Looks up a stored offline transaction by its identifier and builds its receipts again. A
 * transaction that was never stored fails with the storage's error.
 */
public class TransactionByIdOperation {
    private final String transactionIdentifier;
    private final LegacyTransactionStorage transactionStorage;
    private final ReceiptFactory2 transactionHelper;
    private final OperationCallback<Transaction> callback;

    public TransactionByIdOperation(String transactionIdentifier,
                                    LegacyTransactionStorage transactionStorage,
                                    ReceiptFactory2 transactionHelper,
                                    OperationCallback<Transaction> callback) {
        this.transactionIdentifier = transactionIdentifier;
        this.transactionStorage = transactionStorage;
        this.transactionHelper = transactionHelper;
        this.callback = callback;
    }

    public void execute() {
        transactionStorage.lookupTransaction(transactionIdentifier, false, new OperationCallback<Transaction>() {
            @Override
            public void onSuccess(Transaction transaction) {
                // Receipts are attached before the callback runs, so the caller receives the
                // transaction with both receipts set.
                callback.onSuccess(withReceipts(transactionHelper, transaction));
            }

            @Override
            public void onFailure(MposError mposError) {
                callback.onFailure(mposError);
            }
        });
    }

    /**
     * A null locale makes the receipt factory use the provider's current locale.
     */
    static Transaction withReceipts(ReceiptFactory2 transactionHelper, Transaction transaction) {
        // The cast requires the storage to return a DefaultTransaction; any other Transaction type
        // throws ClassCastException.
        DefaultTransaction stored = (DefaultTransaction) transaction;
        // The customer receipt is built first, then the merchant receipt, each replacing what the
        // transaction held.
        stored.setCustomerReceipt(transactionHelper.createCustomerReceipt(null, stored));
        stored.setMerchantReceipt(transactionHelper.createMerchantReceipt(null, stored));
        return stored;
    }
}
