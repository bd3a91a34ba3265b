/*
 * Callback reporting an MposError on failure or the resulting Transaction on success.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionListener2 {
    void failure(MposError mposError);

    void success(Transaction transaction);
}
