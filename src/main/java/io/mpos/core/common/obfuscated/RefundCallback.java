package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.errors.MposError;

/**
 * Callbacks for: refund callback. A failure has no transaction, only the refund parameters
 * existed.
 */
public interface RefundCallback {

    void failure(MposError error);

    void success(Transaction transaction);
}
