/*
 * Creates the TransactionActionResponse objects that answer the actions a transaction can ask for:
 * application, credit or debit, currency conversion, Interac account, language, identification and
 * signature choices. A choice with fixed answers gets one method per answer, and the others take
 * the chosen value as an argument.
 */
package io.mpos.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;

import java.util.Locale;

public interface TransactionActionResponseFactory {

    TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation applicationInformation);

    TransactionActionResponse createResponseForCreditDebitSelectionWithCredit();

    TransactionActionResponse createResponseForCreditDebitSelectionWithDebit();

    TransactionActionResponse createResponseForDccSelectionConverted();

    TransactionActionResponse createResponseForDccSelectionOriginal();

    TransactionActionResponse createResponseForIdentificationAction(boolean confirmed);

    TransactionActionResponse createResponseForInteracAccountChecking();

    TransactionActionResponse createResponseForInteracAccountSaving();

    TransactionActionResponse createResponseForLanguageSelection(Locale locale);

    TransactionActionResponse createResponseForSignatureAction(byte[] signature, boolean storeOnReceipt);

    TransactionActionResponse createResponseForSignatureOnReceiptAction();
}
