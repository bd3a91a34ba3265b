/*
 * Declares one step that takes an untyped TLV array and a transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.DefaultTransaction;

public interface IccReceiptApplier {
   void applyReceiptDetailsFromICCData(Object[] tlvs, DefaultTransaction transaction);
}
