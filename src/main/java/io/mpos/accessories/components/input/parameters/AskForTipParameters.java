package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Parameters for asking for a tip or a total amount.
 */
public class AskForTipParameters implements Serializable {

    /**
     * One type serves both tip mode and total-amount mode. askForTotalAmount records which builder
     * produced the instance.
     */
    private BigDecimal transactionAmount;

    private Currency currency;

    private BigDecimal suggestedAmount;

    private boolean showAddTipConfirmationScreen;

    private boolean showTotalAmountConfirmationScreen;

    /**
     * integerDigits and fractionDigits are null unless numberFormat was called on the builder.
     */
    private Integer integerDigits;

    private Integer fractionDigits;

    private boolean askForTotalAmount;

    private boolean zeroAmountDefaultsToTransactionAmount;

    private BigDecimal maxTipAmount;

    /**
     * Constructor to be called with an {@link AskForTipAmountBuilder}.
     *
     * @param builder to set the values for the corresponding fields.
     */
    AskForTipParameters(AskForTipAmountBuilder builder) {
        this.transactionAmount = builder.transactionAmount;
        this.currency = builder.currency;
        this.suggestedAmount = builder.suggestedAmount;
        this.showAddTipConfirmationScreen = builder.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = builder.showTotalAmountConfirmationScreen;
        this.integerDigits = builder.integerDigits;
        this.fractionDigits = builder.fractionDigits;
        // Tip mode: askForTotalAmount is always false here. zeroAmountDefaultsToTransactionAmount
        // is forced to false because the tip builder has no such setting.
        this.askForTotalAmount = false;
        this.zeroAmountDefaultsToTransactionAmount = false;
        this.maxTipAmount = builder.maxTipAmount;
    }

    /**
     * Copy constructor that allows the creation of a modified {@link AskForTipParameters} with an overwritten suggestedAmount.
     *
     * @param suggestedAmount For additional documentation see {@link #suggestedAmount}.
     * @param parameters      The parameters to copy from.
     */
    public AskForTipParameters(AskForTipParameters parameters, BigDecimal suggestedAmount) {
        // Every field is copied as is, including the mode flags, so a copy of total-mode
        // parameters stays in total mode. References such as currency are shared, not cloned.
        this.transactionAmount = parameters.transactionAmount;
        this.currency = parameters.currency;
        this.showAddTipConfirmationScreen = parameters.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = parameters.showTotalAmountConfirmationScreen;
        this.integerDigits = parameters.integerDigits;
        this.fractionDigits = parameters.fractionDigits;
        this.askForTotalAmount = parameters.askForTotalAmount;
        this.zeroAmountDefaultsToTransactionAmount = parameters.zeroAmountDefaultsToTransactionAmount;
        this.maxTipAmount = parameters.maxTipAmount;

        // Only suggestedAmount is replaced, and it is not checked, so null is accepted.
        this.suggestedAmount = suggestedAmount;
    }

    /**
     * Constructor to be called with an {@link AskForTotalAmountBuilder}.
     *
     * @param builder to set the values for the corresponding fields.
     */
    AskForTipParameters(AskForTotalAmountBuilder builder) {
        this.transactionAmount = builder.transactionAmount;
        this.currency = builder.currency;
        this.suggestedAmount = builder.suggestedAmount;
        this.showAddTipConfirmationScreen = builder.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = builder.showTotalAmountConfirmationScreen;
        this.integerDigits = builder.integerDigits;
        this.fractionDigits = builder.fractionDigits;
        // Total-amount mode: always true here. zeroAmountDefaultsToTransactionAmount comes from
        // the builder instead of being forced.
        this.askForTotalAmount = true;
        this.zeroAmountDefaultsToTransactionAmount = builder.zeroAmountDefaultsToTransactionAmount;
        this.maxTipAmount = builder.maxTipAmount;
    }

    /**
     * @return {@link #currency}
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * {@link #fractionDigits}
     *
     * @return {@link #fractionDigits}
     * @see #getIntegerDigits()
     */
    public Integer getFractionDigits() {
        return fractionDigits;
    }

    /**
     * {@link #integerDigits}
     *
     * @return {@link #integerDigits}
     * @see #getFractionDigits()
     */
    public Integer getIntegerDigits() {
        return integerDigits;
    }

    /**
     * {@link #maxTipAmount}
     *
     * @return {@link #maxTipAmount}
     */
    public BigDecimal getMaxTipAmount() {
        return maxTipAmount;
    }

    /**
     * {@link #suggestedAmount}
     *
     * @return {@link #suggestedAmount}
     */
    public BigDecimal getSuggestedAmount() {
        return suggestedAmount;
    }

    /**
     * {@link #transactionAmount}
     *
     * @return {@link #transactionAmount}
     */
    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * {@link #askForTotalAmount}
     *
     * @return {@link #askForTotalAmount}
     */
    public boolean isAskForTotalAmount() {
        return askForTotalAmount;
    }

    /**
     * {@link #showAddTipConfirmationScreen}
     *
     * @return {@link #showAddTipConfirmationScreen}
     * @see #isShowTotalAmountConfirmationScreen()
     */
    public boolean isShowAddTipConfirmationScreen() {
        return showAddTipConfirmationScreen;
    }

    /**
     * @return {@link #showAddTipConfirmationScreen}
     * @deprecated use {@link #isShowAddTipConfirmationScreen()}.
     */
    @Deprecated
    public boolean isShowConfirmationScreen() {
        // Deprecated alias that returns the same field as isShowAddTipConfirmationScreen.
        return showAddTipConfirmationScreen;
    }

    /**
     * {@link #showTotalAmountConfirmationScreen}
     *
     * @return {@link #showTotalAmountConfirmationScreen}
     * @see #isShowAddTipConfirmationScreen()
     */
    public boolean isShowTotalAmountConfirmationScreen() {
        return showTotalAmountConfirmationScreen;
    }

    /**
     * {@link #zeroAmountDefaultsToTransactionAmount}
     *
     * @return {@link #zeroAmountDefaultsToTransactionAmount}
     */
    public boolean isZeroAmountDefaultsToTransactionAmount() {
        return zeroAmountDefaultsToTransactionAmount;
    }

    /**
     * Entry point for both builders. Each call returns a fresh builder with default flags.
     * transactionAmount and currency are stored without any null check.
     */
    public static class Builder {
        public AskForTipAmountBuilder askForTipAmount(BigDecimal transactionAmount, Currency currency) {
            return new AskForTipAmountBuilder(transactionAmount, currency);
        }

        public AskForTotalAmountBuilder askForTotalAmount(BigDecimal transactionAmount, Currency currency) {
            return new AskForTotalAmountBuilder(transactionAmount, currency);
        }
    }
}
