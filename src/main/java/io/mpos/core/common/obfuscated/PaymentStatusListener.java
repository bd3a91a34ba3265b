/*
 * Receives an operation's start, each status detail change along the way, a failure together with
 * its error, and its finish.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Callbacks for: credit/debit selection.
 */
public interface PaymentStatusListener {
    void onStarted();

    void onFailed(MposError error);

    void onStatusChanged(TransactionStatusDetailsCodes statusDetailsCodes);

    void onFinished();
}
