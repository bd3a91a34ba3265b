/*
 * Both callbacks carry the transaction identifier that was requested, so the results of several
 * sends can be told apart.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;

/**
 * Callbacks for: send customer receipt listener.
 */
public interface SendCustomerReceiptListener extends MposListener {


    void onCustomerReceiptSendFailure(String requestedTransactionIdentifier, MposError error);

    void onCustomerReceiptSendSuccess(String requestedTransactionIdentifier);
}
