/*
 * Follows one transaction. Approved, declined, aborted and failure report how it ended, and the
 * two abort callbacks report whether an abort request went through. onTransactionActionRequired
 * asks the integrator to act while the transaction is still running.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * Progress and outcome of a running transaction.
 */
public interface TransactionListener extends MposListener {

    void onTransactionApproved(Transaction transaction);

    void onTransactionDeclined(Transaction transaction);

    void onTransactionAborted(Transaction transaction);

    void onTransactionFailure(Transaction transaction, MposError error);

    void onTransactionAbortSuccess(Transaction transaction);

    void onTransactionAbortFailure(Transaction transaction, MposError error);

    /**
     * The TransactionAction names what is needed, and the TransactionActionSupport carries the
     * data that goes with it.
     */
    void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport supportData);
}
