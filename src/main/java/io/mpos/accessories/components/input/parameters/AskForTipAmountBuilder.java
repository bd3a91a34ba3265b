package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Builder for tip mode. Get one through AskForTipParameters.Builder, because both constructors are
 * non-public. The fields are package-private so the AskForTipParameters constructor can read them
 * directly.
 */
public class AskForTipAmountBuilder {

    /**
     * Integer, not int, so the number format stays null until numberFormat is called.
     */
    Integer fractionDigits;

    Integer integerDigits;

    BigDecimal maxTipAmount;

    BigDecimal suggestedAmount;

    boolean showAddTipConfirmationScreen;

    boolean showTotalAmountConfirmationScreen;

    BigDecimal transactionAmount;

    io.mpos.transactions.Currency currency;


    /**
     * Blocked so that every instance starts from a transaction amount and a currency.
     */
    private AskForTipAmountBuilder() {
    }

    AskForTipAmountBuilder(BigDecimal transactionAmount, Currency currency) {
        // Defaults: the add-tip confirmation is shown and the total confirmation is hidden. The
        // setters can override both before build.
        this.showAddTipConfirmationScreen = true;
        this.showTotalAmountConfirmationScreen = false;
        this.transactionAmount = transactionAmount;
        this.currency = currency;
    }

    /**
     * Calls {@link AskForTipParameters#AskForTipParameters(AskForTipAmountBuilder)} with the values of this builder.
     *
     * @return The built {@link AskForTipParameters}.
     */
    public AskForTipParameters build() {
        // Each call makes a new object from the current field values, so setters called later do
        // not change parameters already built.
        return new AskForTipParameters(this);
    }

    /**
     * For additional information see {@link #maxTipAmount}.
     *
     * @param maxTipAmount For additional documentation see {@link #maxTipAmount}.
     * @return this setter instance for chaining.
     */
    public AskForTipAmountBuilder maxTipAmount(BigDecimal maxTipAmount) {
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
    public AskForTipAmountBuilder numberFormat(int integerDigits, int fractionDigits) {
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
    public AskForTipAmountBuilder showAddTipConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    /**
     * @deprecated use {@link #showAddTipConfirmationScreen(boolean)}.
     */
    @Deprecated
    public AskForTipAmountBuilder showConfirmationScreen(boolean showAddTipConfirmationScreen) {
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
    public AskForTipAmountBuilder showTotalAmountConfirmationScreen(boolean showTotalAmountConfirmationScreen) {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
        return this;
    }

    /**
     * For additional information see {@link #suggestedAmount}.
     *
     * @param suggestedAmount For additional documentation see {@link #suggestedAmount}.
     * @return this setter instance for chaining.
     */
    public AskForTipAmountBuilder suggestedAmount(BigDecimal suggestedAmount) {
        this.suggestedAmount = suggestedAmount;
        return this;
    }
}
