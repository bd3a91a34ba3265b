/*
 * Callback for a transaction status request, passing the Transaction on both success and failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionStatusListener {
    void onFailure(Transaction transaction, MposError mposError);

    void onSuccess(Transaction transaction);
}
