package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Total-amount counterpart of AskForTipAmountBuilder. It has the same fields plus
 * zeroAmountDefaultsToTransactionAmount, and the parameters it builds always have
 * askForTotalAmount set to true.
 */
public class AskForTotalAmountBuilder {

    /**
     * Integer, not int, so the number format stays null until numberFormat is called.
     */
    Integer fractionDigits;

    Integer integerDigits;

    BigDecimal maxTipAmount;

    BigDecimal suggestedAmount;

    boolean showAddTipConfirmationScreen;

    boolean showTotalAmountConfirmationScreen;

    boolean zeroAmountDefaultsToTransactionAmount;

    BigDecimal transactionAmount;

    io.mpos.transactions.Currency currency;


    /**
     * Blocked so that every instance starts from a transaction amount and a currency.
     */
    private AskForTotalAmountBuilder() {
    }

    AskForTotalAmountBuilder(BigDecimal transactionAmount, Currency currency) {
        // The same defaults as the tip builder. In addition, zeroAmountDefaultsToTransactionAmount
        // starts as false.
        this.showAddTipConfirmationScreen = true;
        this.showTotalAmountConfirmationScreen = false;
        this.zeroAmountDefaultsToTransactionAmount = false;
        this.transactionAmount = transactionAmount;
        this.currency = currency;
    }

    /**
     * Calls {@link AskForTipParameters#AskForTipParameters(AskForTotalAmountBuilder)} with the values of this builder.
     *
     * @return The built {@link AskForTipParameters}.
     */
    public AskForTipParameters build() {
        // Each call makes a new object from the current field values, so later setter calls do not
        // affect parameters already built.
        return new AskForTipParameters(this);
    }

    /**
     * For additional information see {@link #maxTipAmount}.
     *
     * @param maxTipAmount For additional documentation see {@link #maxTipAmount}.
     * @return this setter instance for chaining.
     */
    public AskForTotalAmountBuilder maxTipAmount(BigDecimal maxTipAmount) {
        this.maxTipAmount = maxTipAmount;
        return this;
    }

    /**
     * For additional information see {@link #integerDigits} and {@link #fractionDigits}.
     *
     * @param integerDigits  For additional documentation see {@link #integerDigits}.
     * @param fractionDigits For additional documentation see {@link #fractionDigits}.
     * @return this setter instance for chaining.
     */
    public AskForTotalAmountBuilder numberFormat(int integerDigits, int fractionDigits) {
        // Both digit counts are set together and are not range-checked, so zero or negative values
        // pass through unchanged.
        this.integerDigits = integerDigits;
        this.fractionDigits = fractionDigits;
        return this;
    }

    /**
     * For additional information see {@link #showAddTipConfirmationScreen}.
     *
     * @param showAddTipConfirmationScreen For additional documentation see {@link #showAddTipConfirmationScreen}.
     * @return this setter instance for chaining.
     */
    public AskForTotalAmountBuilder showAddTipConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    /**
     * @deprecated use {@link #showAddTipConfirmationScreen(boolean)}.
     */
    @Deprecated
    public AskForTotalAmountBuilder showConfirmationScreen(boolean showAddTipConfirmationScreen) {
        // Deprecated alias that writes the same field as showAddTipConfirmationScreen, so
        // whichever is called last wins.
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    /**
     * For additional information see {@link #showTotalAmountConfirmationScreen}.
     *
     * @param showTotalAmountConfirmationScreen For additional documentation see {@link #showTotalAmountConfirmationScreen}.
     * @return this setter instance for chaining.
     */
    public AskForTotalAmountBuilder showTotalAmountConfirmationScreen(boolean showTotalAmountConfirmationScreen) {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
        return this;
    }

    /**
     * For additional information see {@link #suggestedAmount}.
     *
     * @param suggestedAmount For additional documentation see {@link #suggestedAmount}.
     * @return this setter instance for chaining.
     */
    public AskForTotalAmountBuilder suggestedAmount(BigDecimal suggestedAmount) {
        this.suggestedAmount = suggestedAmount;
        return this;
    }

    /**
     * For additional information see {@link #zeroAmountDefaultsToTransactionAmount}.
     *
     * @param zeroAmountDefaultsToTransactionAmount For additional documentation see {@link #zeroAmountDefaultsToTransactionAmount}.
     * @return this setter instance for chaining.
     */
    public AskForTotalAmountBuilder zeroAmountDefaultsToTransactionAmount(boolean zeroAmountDefaultsToTransactionAmount) {
        // This setting reaches AskForTipParameters only through this builder. Tip-mode parameters
        // always hold false.
        this.zeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount;
        return this;
    }
}
