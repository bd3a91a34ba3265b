/*
 * Receives either an MposError through onError or a Transaction through onSuccess.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.errors.MposError;

/**
 * Callbacks for: transaction callback.
 */
public interface TransactionCallback {

    void onError(MposError error);

    void onSuccess(Transaction lookupSuccessTransaction);
}
