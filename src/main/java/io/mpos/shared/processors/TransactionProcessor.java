package io.mpos.shared.processors;

import io.mpos.core.common.obfuscated.TransactionResultListener;
import io.mpos.core.common.obfuscated.TransactionStatusListener;
import io.mpos.core.common.obfuscated.VoidTransactionCallback;
import io.mpos.transactions.Transaction;

import java.util.Locale;

/**
 * Runs the backend steps of one transaction. Every call answers once, through the listener it is
 * given.
 */
public interface TransactionProcessor {

    void executeTransaction(Transaction transaction, Locale locale, TransactionResultListener transactionResultListener);

    void finalizeTransaction(Transaction transaction, Locale locale, TransactionStatusListener statusListener);

    void voidTransaction(Transaction transaction, Locale locale, VoidTransactionCallback voidCallback);
}
