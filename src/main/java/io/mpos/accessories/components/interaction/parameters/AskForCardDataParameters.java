/*
 * Holds the settings for a card-data request: the prompts, the idle-screen flag, the MOTO strategy
 * and type, and the transaction and workflow types. Instances are built only through the nested
 * Builder. Its constructor takes the prompts, and its chained setters fill in the rest before
 * build passes it to the private constructor. The transaction type and workflow type can still be
 * changed after building.
 */
package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.CardDataPrompt;
import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy;
import io.mpos.accessories.components.interaction.moto.MotoStrategy;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;

public class AskForCardDataParameters {
    private CardDataPrompt[] cardDataPrompts;
    private MotoStrategy motoStrategy;
    private MotoType motoType;
    private boolean showIdleScreen;
    private TransactionType transactionType;
    private TransactionWorkflowType transactionWorkflowType;

    /**
     * Fluent builder in which each setter returns this so calls chain; fields left unset stay null
     * or false, except motoStrategy.
     */
    public static class Builder {
        private MotoType motoType;
        private boolean showIdleScreen;
        private TransactionType transactionType;
        private TransactionWorkflowType transactionWorkflowType;
        /**
         * Defaults to DefaultMotoStrategy.INSTANCE, which getMotoStrategy returns unless
         * motoStrategy(...) replaces it.
         */
        private MotoStrategy motoStrategy = DefaultMotoStrategy.INSTANCE;
        private CardDataPrompt[] cardDataPrompts;

        public Builder(CardDataPrompt[] cardDataPromptArray) {
            this.cardDataPrompts = cardDataPromptArray;
        }

        public AskForCardDataParameters build() {
            return new AskForCardDataParameters(this);
        }

        public Builder motoStrategy(MotoStrategy motoStrategy) {
            this.motoStrategy = motoStrategy;
            return this;
        }

        public Builder motoType(MotoType motoType) {
            this.motoType = motoType;
            return this;
        }

        /**
         * Can only switch the flag on; a builder has no way to turn it back off.
         */
        public Builder showIdleScreen() {
            this.showIdleScreen = true;
            return this;
        }

        public Builder withTransactionType(TransactionType transactionType) {
            this.transactionType = transactionType;
            return this;
        }

        public Builder withTransactionWorkflowType(TransactionWorkflowType transactionWorkflowType) {
            this.transactionWorkflowType = transactionWorkflowType;
            return this;
        }
    }

    /**
     * Copies the builder's values but keeps the same prompt array reference, so later changes to
     * the caller's array show through this object.
     */
    private AskForCardDataParameters(Builder builder) {
        this.cardDataPrompts = builder.cardDataPrompts;
        this.showIdleScreen = builder.showIdleScreen;
        this.motoStrategy = builder.motoStrategy;
        this.motoType = builder.motoType;
        this.transactionWorkflowType = builder.transactionWorkflowType;
        this.transactionType = builder.transactionType;
    }

    /**
     * Equality looks only at showIdleScreen and at the prompts, compared element by element with
     * Arrays.equals. Two instances that differ only in MOTO or transaction settings are therefore
     * equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AskForCardDataParameters)) {
            return false;
        }
        AskForCardDataParameters askForCardDataParameters = (AskForCardDataParameters) obj;
        return this.showIdleScreen == askForCardDataParameters.showIdleScreen && Arrays.equals(this.cardDataPrompts, askForCardDataParameters.cardDataPrompts);
    }

    public CardDataPrompt[] getCardDataPrompts() {
        return this.cardDataPrompts;
    }

    public MotoStrategy getMotoStrategy() {
        return this.motoStrategy;
    }

    public MotoType getMotoType() {
        return this.motoType;
    }

    public TransactionType getTransactionType() {
        return this.transactionType;
    }

    public TransactionWorkflowType getTransactionWorkflowType() {
        return this.transactionWorkflowType;
    }

    /**
     * Mixes the same two fields that equals uses, so the two methods stay consistent: prompts
     * hashing to 7 with the idle screen on give 7*31+1 = 218.
     */
    public int hashCode() {
        return (Arrays.hashCode(this.cardDataPrompts) * 31) + (this.showIdleScreen ? 1 : 0);
    }

    public boolean isShowIdleScreen() {
        return this.showIdleScreen;
    }

    /**
     * Together with setTransactionWorkflowType, this is the only way to change an instance after
     * build.
     */
    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransactionWorkflowType(TransactionWorkflowType transactionWorkflowType) {
        this.transactionWorkflowType = transactionWorkflowType;
    }

    /**
     * Like equals, this prints only the prompts and the idle-screen flag.
     */
    public String toString() {
        return "AskForCardDataParameters{cardDataPrompts=" + Arrays.toString(this.cardDataPrompts) + ", showIdleScreen=" + this.showIdleScreen + '}';
    }
}
