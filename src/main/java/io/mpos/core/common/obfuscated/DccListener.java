/*
 * Callback that receives either a cancellation or the DccDetails for a transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.DccDetails;
import io.mpos.transactions.Transaction;

public interface DccListener {
    void onDccCancelled();

    void onDccDetails(Transaction transaction, DccDetails dccDetails);
}
