/*
 * Callback with one method for a finished transaction and one for an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionResultListener2 {
   void onTransaction(Transaction transaction);

   void onError(MposError error);
}
