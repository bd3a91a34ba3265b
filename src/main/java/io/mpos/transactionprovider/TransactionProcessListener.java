/*
 * Callbacks of a transaction process that runs on an accessory. They cover status updates,
 * completion, and the choices or checks the process needs from outside. Each required-action
 * callback passes the process and the transaction; where a choice is to be made, it also passes
 * the options, namely applications, DCC information or locales. The answer goes back through the
 * matching continue method of the process.
 */
package io.mpos.transactionprovider;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.DccInformation;
import io.mpos.transactions.Transaction;

import java.util.List;
import java.util.Locale;

/**
 * Receives the updates of a transaction process and the questions it needs answered; each
 * question is answered through the matching continue method of the {@link TransactionProcess}.
 */
public interface TransactionProcessListener {

    void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails);

    void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails);

    /**
     * The list holds the applications offered for selection; the chosen one is returned through
     * the process.
     */
    void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> applicationInformation);

    void onCheckingSavingsSelectionRequired(TransactionProcess transactionProcess, Transaction transaction);

    /**
     * Signature and verification requests carry no options, only the process and the transaction
     * being verified.
     */
    void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction);

    void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction);

    /**
     * DccInformation holds the conversion offer the selection is about.
     */
    void onDccSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, DccInformation dccInformation);

    void onLanguageSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<Locale> locales);
}
