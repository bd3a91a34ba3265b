package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

/**
 * Finalizes an offline transaction: the stored row, written when the transaction was executed,
 * takes over the transaction's final state, and the receipts are built again for it. A
 * transaction that was never stored fails with TRANSACTION_REFERENCE_NOT_FOUND from the storage.
 */
public class TransactionLookupOperation {
    private final DefaultTransaction transaction;
    private final LegacyTransactionStorage transactionStorage;
    private final ReceiptFactory2 transactionHelper;
    private final OperationCallback<Transaction> callback;

    public TransactionLookupOperation(Transaction transaction,
                                      LegacyTransactionStorage transactionStorage,
                                      ReceiptFactory2 transactionHelper,
                                      OperationCallback<Transaction> callback) {
        this.transaction = (DefaultTransaction) transaction;
        this.transactionStorage = transactionStorage;
        this.transactionHelper = transactionHelper;
        this.callback = callback;
    }

    public void execute() {
        TransactionByIdOperation.withReceipts(transactionHelper, transaction);

        transactionStorage.updateTransaction(transaction, new OperationCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                callback.onFailure(mposError);
            }
        });
    }
}
