/*
 * Turns SDK values into text for the user in the locale reported by getLocale: amounts with their
 * currency, timestamps as a date or as a time and date, and a status message. The message is
 * chosen from the combination of a transaction's status details code, type, workflow, verification
 * results and state, so callers supply all five.
 */
package io.mpos.platform;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Formats amounts and dates and gives the status text for a transaction, in the current locale.
 */
public interface LocalizationToolbox {

    String formatAmount(BigDecimal amount, Currency currency);

    String formatDate(long timeInMillis);

    String formatTimeAndDate(long timeInMillis);

    Locale getLocale();

    String getInformation(TransactionStatusDetailsCodes statusDetailsCode, TransactionType transactionType, TransactionWorkflowType workflowType, TransactionVerificationResults verificationResults, TransactionState state);
}
