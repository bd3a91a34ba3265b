/*
 * Callback for a transaction result; unlike TransactionListener2, its failure also carries the
 * Transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionResultListener {
    void onFailure(Transaction transaction, MposError mposError);

    void onSuccess(Transaction transaction);
}
