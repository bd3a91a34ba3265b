/*
 * Implements every ExtendedTransactionListener callback with an empty body, so it can stand in
 * wherever a listener is required but no reaction is wanted, or be subclassed to override only
 * some callbacks.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class NoOpTransactionListener implements ExtendedTransactionListener {
    /**
     * Makes no call on the TransactionActionSupport, so no action response is given from here.
     */
    @Override
    public void onTransactionActionRequired(Transaction transaction, TransactionAction transactionAction, TransactionActionSupport transactionActionSupport) {

    }

    @Override
    public void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails) {

    }

    @Override
    public void onTransactionApproved(Transaction transaction) {

    }

    @Override
    public void onTransactionDeclined(Transaction transaction) {

    }

    @Override
    public void onTransactionFailure(Transaction transaction, MposError mposError) {

    }

    @Override
    public void onTransactionFallback(Transaction transaction, FallbackReason fallbackReason) {

    }

    @Override
    public void onTransactionStartOver(Transaction transaction) {

    }

    @Override
    public void onTransactionAborted(Transaction transaction) {

    }

    @Override
    public void onTransactionAbortSuccess(Transaction transaction) {

    }

    /**
     * Abort failures are dropped as well; the MposError is neither logged nor rethrown.
     */
    @Override
    public void onTransactionAbortFailure(Transaction transaction, MposError mposError) {

    }
}
