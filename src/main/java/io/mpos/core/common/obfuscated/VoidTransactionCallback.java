/*
 * Receives an outcome: failure passes a transaction with its MposError, success passes just the
 * transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.errors.MposError;

/**
 * Callbacks for: void transaction callback.
 */
public interface VoidTransactionCallback {

    void failure(Transaction voidFailedTransaction, MposError error);

    void success(Transaction transaction);
}
