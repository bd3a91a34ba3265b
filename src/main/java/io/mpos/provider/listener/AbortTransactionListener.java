package io.mpos.provider.listener;

import io.mpos.errors.MposError;

/**
 * Result of aborting a transaction.
 */
public interface AbortTransactionListener extends MposListener {

    void onTransactionAbortSuccess();

    void onTransactionAbortFailure(MposError error);
}
