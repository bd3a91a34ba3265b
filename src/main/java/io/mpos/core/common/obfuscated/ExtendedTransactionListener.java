/*
 * Extends the transaction listener with three more callbacks: an alternative card being presented,
 * a fallback with its FallbackReason, and a transaction starting over.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;

public interface ExtendedTransactionListener extends TransactionListener {
    void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails);

    void onTransactionFallback(Transaction transaction, FallbackReason fallbackReason);

    void onTransactionStartOver(Transaction transaction);
}
