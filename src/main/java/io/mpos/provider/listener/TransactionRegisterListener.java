/*
 * Reports registering a transaction. Success gives the registered Transaction; failure gives only
 * the error and no transaction.
 */
package io.mpos.provider.listener;

import io.mpos.transactions.Transaction;
import io.mpos.errors.MposError;

/**
 * Callbacks for: transaction register listener.
 */
public interface TransactionRegisterListener extends MposListener {


    void onTransactionRegisterFailure(MposError error);

    void onTransactionRegisterSuccess(Transaction transaction);
}
