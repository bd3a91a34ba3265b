/*
 * Declares what a caller can do with a running transaction. It can set or remove its single
 * listener, answer prompts through the continue methods, and ask to abort. It can also read the
 * transaction, the accessory and the process details.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.Transaction;

import java.util.Locale;

public interface TransactionProcess {
    void setTransactionProcessListener(TransactionProcessListener listener);

    void removeTransactionProcessListener();

    void continueLanguageSelectionWith(Locale locale);

    /**
     * Signature image bytes and the accept or reject verdict travel together in one call.
     */
    void continueWithCustomerSignature(byte[] signatureBytes, boolean signatureAccepted);

    void continueCheckingSavingsSelectionWithChecking();

    void continueCheckingSavingsSelectionWithSavings();

    void continueCreditDebitSelectionWithCredit();

    void continueCreditDebitSelectionWithDebit();

    /**
     * Both abort methods return a boolean. Callers can check canBeAborted first and still read
     * requestAbort's result.
     */
    boolean requestAbort();

    void continueDccSelectionWithOriginalAmount();

    void continueDccSelectionWithConvertedAmount();

    void continueWithCustomerSignatureOnReceipt();

    void continueWithCustomerIdentityVerified(boolean verified);

    void continueWithSelectedApplication(ApplicationInformation applicationInformation);

    boolean canBeAborted();

    Transaction getTransaction();

    Accessory getAccessory();

    TransactionProcessDetails getDetails();
}
