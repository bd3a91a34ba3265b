package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.UUID;

/**
 * Executes an offline transaction: there is no backend to ask, so the transaction is accepted on
 * the device, gets its receipts and is stored for a later batch submission. The callback gets the
 * same transaction once it is stored.
 */
public class TransactionFetchOperation {
    private final DefaultTransaction transaction;
    private final LegacyTransactionStorage transactionStorage;
    private final ReceiptFactory2 transactionHelper;
    private final OperationCallback<Transaction> callback;

    /**
     * The provider mode is not needed here: the storage already tags each stored row with it.
     */
    public TransactionFetchOperation(Transaction transaction,
                                     ProviderMode providerMode,
                                     LegacyTransactionStorage transactionStorage,
                                     ReceiptFactory2 transactionHelper,
                                     OperationCallback<Transaction> callback) {
        // Only a DefaultTransaction can be stored, so any other type fails here, before storage.
        this.transaction = (DefaultTransaction) transaction;
        this.transactionStorage = transactionStorage;
        this.transactionHelper = transactionHelper;
        this.callback = callback;
    }

    public void execute() {
        transaction.setMode(TransactionMode.OFFLINE);
        // Stored rows are keyed by the identifier; a registered transaction already has one.
        if (transaction.getIdentifier() == null) {
            transaction.setIdentifier(UUID.randomUUID().toString());
        }
        transaction.setStatus(TransactionStatus.ACCEPTED);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.APPROVED);
        TransactionByIdOperation.withReceipts(transactionHelper, transaction);

        transactionStorage.insertTransaction(transaction, new OperationCallback<Void>() {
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
