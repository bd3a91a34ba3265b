package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Voids a stored offline transaction: the transaction is marked as voided, its receipts are built
 * again and the stored row takes over the new state, so a later batch submission reports it as
 * voided. A transaction that was never stored fails with TRANSACTION_REFERENCE_NOT_FOUND from the
 * storage.
 */
public class VoidTransactionOperation {
    private final DefaultTransaction transaction;
    private final LegacyTransactionStorage transactionStorage;
    private final ReceiptFactory2 transactionHelper;
    private final OperationCallback<Transaction> callback;

    public VoidTransactionOperation(Transaction transaction,
                                    LegacyTransactionStorage transactionStorage,
                                    ReceiptFactory2 transactionHelper,
                                    OperationCallback<Transaction> callback) {
        this.transaction = (DefaultTransaction) transaction;
        this.transactionStorage = transactionStorage;
        this.transactionHelper = transactionHelper;
        this.callback = callback;
    }

    public void execute() {
        // A workflow that voids after a decline or an error has already set that status and its
        // code, and they are kept. Any other transaction counts as aborted by the merchant.
        if (!isVoided(transaction.getStatus())) {
            transaction.setStatus(TransactionStatus.ABORTED);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
        // A null locale makes the receipt factory use the provider's current locale.
        transaction.setCustomerReceipt(transactionHelper.createCustomerReceipt(null, transaction));
        transaction.setMerchantReceipt(transactionHelper.createMerchantReceipt(null, transaction));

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

    private static boolean isVoided(TransactionStatus status) {
        return status == TransactionStatus.DECLINED
                || status == TransactionStatus.ABORTED
                || status == TransactionStatus.ERROR;
    }
}
