/*
 * Reports a lookup by transaction identifier. Both callbacks carry the identifier that was
 * requested, so a listener running several lookups can match each answer to its request.
 */
package io.mpos.provider.listener;

import io.mpos.transactions.Transaction;
import io.mpos.errors.MposError;

/**
 * Callbacks for: transaction lookup with transaction identifier listener.
 */
public interface TransactionLookupWithTransactionIdentifierListener extends MposListener {


    void onTransactionLookupWithTransactionIdentifierFailure(String requestedTransactionIdentifier, MposError error);

    void onTransactionLookupWithTransactionIdentifierSuccess(String requestedTransactionIdentifier, Transaction transaction);
}
