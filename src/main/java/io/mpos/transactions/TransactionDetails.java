/*
 * Read-only view of a transaction's extra amounts, metadata and tip adjust status, implemented by
 * DefaultTransactionDetails.
 */
package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Map;

public interface TransactionDetails {

    @Deprecated(forRemoval = true)
    BigDecimal getApplicationFee();

    BigDecimal getCashbackAmount();

    BigDecimal getIncludedTipAmount();

    Map<String, String> getMetadata();

    TipAdjustStatus getTipAdjustStatus();
}
