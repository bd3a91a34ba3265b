package io.mpos.shared.network.services;

import io.mpos.transactions.Transaction;
import io.mpos.errors.MposError;

/**
 * Callbacks for: force void transaction success failure listener.
 */
public interface ForceVoidTransactionSuccessFailureListener {

    void onFailure(MposError error);

    void onSuccess(Transaction t);
}
