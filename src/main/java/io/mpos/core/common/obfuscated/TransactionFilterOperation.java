/*
 * Reads a page of stored transactions from LegacyTransactionStorage and hands them on with
 * receipts attached. execute passes offset, limit and sort direction straight to the storage
 * query, runs each returned transaction through TransactionByIdOperation.withReceipts, and
 * delivers the new list to the callback. A storage failure reaches the callback unchanged.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page of the stored offline transactions, in stored order or inverted, and builds their
 * receipts again.
 */
public class TransactionFilterOperation {
    private final LegacyTransactionStorage transactionStorage;
    private final int offset;
    private final int limit;
    private final boolean invertedSortOrder;
    private final ReceiptFactory2 transactionHelper;
    private final OperationCallback<List<Transaction>> callback;

    public TransactionFilterOperation(LegacyTransactionStorage transactionStorage, int offset, int limit,
                                      boolean invertedSortOrder, ReceiptFactory2 transactionHelper,
                                      OperationCallback<List<Transaction>> callback) {
        this.transactionStorage = transactionStorage;
        this.offset = offset;
        this.limit = limit;
        this.invertedSortOrder = invertedSortOrder;
        this.transactionHelper = transactionHelper;
        this.callback = callback;
    }

    public void execute() {
        transactionStorage.queryTransaction(offset, limit, invertedSortOrder, new OperationCallback<List<Transaction>>() {
            @Override
            public void onSuccess(List<Transaction> transactions) {
                // The list holds what withReceipts returns, one entry per stored transaction, in
                // the order the storage gave them. An empty page gives an empty list, not a
                // failure.
                List<Transaction> result = new ArrayList<>();
                for (Transaction transaction : transactions) {
                    result.add(TransactionByIdOperation.withReceipts(transactionHelper, transaction));
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(MposError mposError) {
                callback.onFailure(mposError);
            }
        });
    }
}
