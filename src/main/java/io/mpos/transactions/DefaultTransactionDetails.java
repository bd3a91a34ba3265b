/*
 * Holds a transaction's fee, cashback, included tip, metadata and tip adjust status, filled by
 * setters or by merging another instance in. mergeWithTransactionDetails overwrites a field only
 * where the incoming value is non-null, so a partial update keeps the values already held. The tip
 * adjust status follows a stricter rule shown there.
 */
package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Map;

public class DefaultTransactionDetails implements TransactionDetails {

    private BigDecimal applicationFee;
    private BigDecimal cashbackAmount;
    private BigDecimal includedTipAmount;
    private Map<String, String> metadata;
    private TipAdjustStatus tipAdjustStatus;

    @Override
    public BigDecimal getApplicationFee() {
        return this.applicationFee;
    }

    @Override
    public BigDecimal getCashbackAmount() {
        return this.cashbackAmount;
    }

    @Override
    public BigDecimal getIncludedTipAmount() {
        return this.includedTipAmount;
    }

    @Override
    public Map<String, String> getMetadata() {
        return this.metadata;
    }

    @Override
    public TipAdjustStatus getTipAdjustStatus() {
        return this.tipAdjustStatus;
    }

    /**
     * The argument must be a DefaultTransactionDetails: any other implementation makes the cast
     * throw ClassCastException, and null throws NullPointerException at the first getter. Example:
     * if this holds cashback 5.00 and the incoming details hold cashback null and tip 2.00, the
     * result keeps cashback 5.00 and takes tip 2.00.
     */
    public void mergeWithTransactionDetails(TransactionDetails details) {
        DefaultTransactionDetails transaction = (DefaultTransactionDetails) details;

        if (transaction.getApplicationFee() != null) {
            this.applicationFee = transaction.getApplicationFee();
        }

        if (transaction.getIncludedTipAmount() != null) {
            this.includedTipAmount = transaction.getIncludedTipAmount();
        }

        if (transaction.getCashbackAmount() != null) {
            this.cashbackAmount = transaction.getCashbackAmount();
        }

        if (transaction.getMetadata() != null) {
            // The map reference itself is taken over, so later changes to that map are seen
            // through both objects.
            this.metadata = transaction.getMetadata();
        }

        // A status is taken over only while this one is null or UNKNOWN.
        if (transaction.getTipAdjustStatus() != null && (this.tipAdjustStatus == null || this.tipAdjustStatus == TipAdjustStatus.UNKNOWN)) {
            // Example: a held UNKNOWN is replaced by an incoming non-null status, but once any
            // other status is held, later merges leave it as it is.
            this.tipAdjustStatus = transaction.getTipAdjustStatus();
        }
    }

    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    public void setCashbackAmount(BigDecimal cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setTipAdjustStatus(TipAdjustStatus status) {
        this.tipAdjustStatus = status;
    }

    @Override
    public String toString() {
        return "DefaultTransactionDetails{" +
                "applicationFee=" + applicationFee +
                ", includedTipAmount=" + includedTipAmount +
                ", cashbackAmount=" + cashbackAmount +
                ", metadata=" + metadata +
                ", tipAdjustStatus=" + tipAdjustStatus +
                '}';
    }
}
