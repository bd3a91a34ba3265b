/*
 * Performs an offline refund in two asynchronous steps. execute looks up the referenced
 * transaction in storage, then storeRefund builds an accepted offline refund transaction, attaches
 * receipts and inserts it. Outcomes reach the caller's callback as follows: a missing reference, a
 * failed lookup or a failed insert as onFailure, and a stored refund as onSuccess.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.UUID;

/**
 * Refunds a stored offline transaction: the transaction named by the parameters is looked up, and
 * a refund of it is accepted on the device and stored as a transaction of its own. Without an
 * amount in the parameters the full amount is refunded.
 */
public class RefundOperation {
    private final TransactionParameters refundTransactionParameters;
    private final LegacyTransactionStorage transactionStorage;
    private final ReceiptFactory2 transactionHelper;
    private final OperationCallback<Transaction> callback;

    public RefundOperation(TransactionParameters refundTransactionParameters,
                           LegacyTransactionStorage transactionStorage,
                           ReceiptFactory2 transactionHelper,
                           OperationCallback<Transaction> callback) {
        this.refundTransactionParameters = refundTransactionParameters;
        this.transactionStorage = transactionStorage;
        this.transactionHelper = transactionHelper;
        this.callback = callback;
    }

    public void execute() {
        String referencedIdentifier = refundTransactionParameters.getReferencedTransactionIdentifier();
        // Checked before touching storage, so a refund without a reference fails at once with
        // PARAMETER_MISSING.
        if (referencedIdentifier == null) {
            callback.onFailure(new DefaultMposError(ErrorType.PARAMETER_MISSING, "An offline refund needs the identifier of the transaction to refund"));
            return;
        }
        transactionStorage.lookupTransaction(referencedIdentifier, false, new OperationCallback<Transaction>() {
            @Override
            public void onSuccess(Transaction refundedTransaction) {
                storeRefund(refundedTransaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                // Lookup errors pass through unchanged, and no refund is created.
                callback.onFailure(mposError);
            }
        });
    }

    private void storeRefund(Transaction refundedTransaction) {
        final DefaultTransaction refund = new TransactionLocalRegistrationService().createTransaction(refundTransactionParameters);
        // Amount and currency are copied together only when the parameters give no amount.
        // Parameters without an amount that refund a 25.00 EUR transaction yield a 25.00 EUR
        // refund, while a given 10.00 keeps whatever currency the parameters set.
        if (refund.getAmount() == null) {
            refund.setAmount(refundedTransaction.getAmount());
            refund.setCurrency(refundedTransaction.getCurrency());
        }
        // A fresh random identifier per call, so running execute twice stores two separate
        // refunds.
        refund.setIdentifier(UUID.randomUUID().toString());
        refund.setMode(TransactionMode.OFFLINE);
        refund.setStatus(TransactionStatus.ACCEPTED);
        refund.getStatusDetails().setCode(TransactionStatusDetailsCodes.APPROVED);
        // Receipts are attached before insertion, so the stored refund already holds whatever
        // withReceipts sets on it.
        TransactionByIdOperation.withReceipts(transactionHelper, refund);

        transactionStorage.insertTransaction(refund, new OperationCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The caller receives the same object that was inserted, and only after the insert
                // succeeded.
                callback.onSuccess(refund);
            }

            @Override
            public void onFailure(MposError mposError) {
                callback.onFailure(mposError);
            }
        });
    }
}
