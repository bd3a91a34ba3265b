/*
 * The Builder gathers every setting and build passes it to the private constructor, which copies
 * each field once. Which constructor is used decides the prompt form: exactly one of
 * interactionPrompt, promptIndexes and prompt is set, and the other two stay null. Values never
 * set keep the builder's defaults: false for the flags, null for the number format, default
 * number, amount and currency, 0 minimum digits and -1 maximum digits.
 */
package io.mpos.accessories.components.interaction.parameters;

import java.math.BigDecimal;

import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.transactions.Currency;

/**
 * A number entry on the accessory. The prompt is given as an interaction prompt, as the
 * accessory's own prompt indexes or as text lines. Built only through Builder; by default the
 * entry is confirmed by the shopper, cannot be skipped and the idle screen follows.
 */
public class AskForNumberInteractionParameters {
    private final InteractionPrompt interactionPrompt;
    private final int[] promptIndexes;
    private final String[] prompt;
    /**
     * Boxed so that null can mean no number format was given; numberFormat always sets this and
     * fractionDigits together.
     */
    private final Integer integerDigits;
    private final Integer fractionDigits;
    private final BigDecimal defaultNumber;
    private final boolean autoConfirm;
    private final boolean displayAmount;
    private final BigDecimal amount;
    /**
     * Set only together with amount and displayAmount by displayAmountOnTop.
     */
    private final Currency currency;
    private final boolean showIdleScreen;
    /**
     * A byte, so the digit limits range from -128 to 127.
     */
    private final byte minimumNumberOfDigits;
    private final byte maximumNumberOfDigits;
    /**
     * False unless skippable(true) is called, so by default the entry cannot be skipped.
     */
    private final boolean skippable;

    private AskForNumberInteractionParameters(Builder builder) {
        this.interactionPrompt = builder.interactionPrompt;
        this.promptIndexes = builder.promptIndexes;
        this.prompt = builder.prompt;
        this.integerDigits = builder.integerDigits;
        this.fractionDigits = builder.fractionDigits;
        this.defaultNumber = builder.defaultNumber;
        this.autoConfirm = builder.autoConfirm;
        this.displayAmount = builder.displayAmount;
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.showIdleScreen = builder.showIdleScreen;
        this.minimumNumberOfDigits = builder.minimumNumberOfDigits;
        this.maximumNumberOfDigits = builder.maximumNumberOfDigits;
        this.skippable = builder.skippable;
    }

    public InteractionPrompt getInteractionPrompt() {
        return interactionPrompt;
    }

    public int[] getPromptIndexes() {
        return promptIndexes;
    }

    public String[] getPrompt() {
        return prompt;
    }

    public Integer getIntegerDigits() {
        return integerDigits;
    }

    public Integer getFractionDigits() {
        return fractionDigits;
    }

    public BigDecimal getDefaultNumber() {
        return defaultNumber;
    }

    public boolean isAutoConfirm() {
        return autoConfirm;
    }

    public boolean isDisplayAmount() {
        return displayAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public boolean isShowIdleScreen() {
        return showIdleScreen;
    }

    public byte getMinimumNumberOfDigits() {
        return minimumNumberOfDigits;
    }

    /** -1 leaves the length open. */
    public byte getMaximumNumberOfDigits() {
        return maximumNumberOfDigits;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public static class Builder {
        private InteractionPrompt interactionPrompt;
        private int[] promptIndexes;
        private String[] prompt;
        private Integer integerDigits;
        private Integer fractionDigits;
        private BigDecimal defaultNumber;
        private boolean autoConfirm;
        private boolean displayAmount;
        private BigDecimal amount;
        private Currency currency;
        private boolean showIdleScreen = true;
        private byte minimumNumberOfDigits = 0;
        private byte maximumNumberOfDigits = -1;
        private boolean skippable;

        /**
         * Each of the three constructors fills one prompt form only, leaving the others null.
         */
        public Builder(InteractionPrompt interactionPrompt) {
            this.interactionPrompt = interactionPrompt;
        }

        public Builder(int[] promptIndexes) {
            this.promptIndexes = promptIndexes;
        }

        public Builder(String[] prompt) {
            this.prompt = prompt;
        }

        /**
         * For example, numberFormat(3, 2) stores 3 and 2 as Integers; without this call both
         * getters return null.
         */
        public Builder numberFormat(int integerDigits, int fractionDigits) {
            this.integerDigits = integerDigits;
            this.fractionDigits = fractionDigits;
            return this;
        }

        public Builder defaultNumber(BigDecimal defaultNumber) {
            this.defaultNumber = defaultNumber;
            return this;
        }

        public Builder autoConfirm(boolean autoConfirm) {
            this.autoConfirm = autoConfirm;
            return this;
        }

        /**
         * Sets the flag and both values in one step, so an amount is never shown without its
         * currency being recorded too.
         */
        public Builder displayAmountOnTop(BigDecimal amount, Currency currency) {
            this.displayAmount = true;
            this.amount = amount;
            this.currency = currency;
            return this;
        }

        public Builder showIdleScreen(boolean showIdleScreen) {
            this.showIdleScreen = showIdleScreen;
            return this;
        }

        public Builder minimumNumberOfDigits(byte minimumNumberOfDigits) {
            this.minimumNumberOfDigits = minimumNumberOfDigits;
            return this;
        }

        /**
         * The default of -1 stays in place unless a limit is given here.
         */
        public Builder maximumNumberOfDigits(byte maximumNumberOfDigits) {
            this.maximumNumberOfDigits = maximumNumberOfDigits;
            return this;
        }

        public Builder skippable(boolean skippable) {
            this.skippable = skippable;
            return this;
        }

        public AskForNumberInteractionParameters build() {
            return new AskForNumberInteractionParameters(this);
        }
    }
}
