/*
 * Gathers process step parameters into one set through a fluent Builder and exposes that set to
 * callers. The Builder starts with an empty HashSet and its add methods put steps into it. build
 * then hands that same set to the new instance without copying it, so steps added to the Builder
 * after build also appear in instances already built.
 */
package io.mpos.transactionprovider.processparameters;

import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingProcessStepParameters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class TransactionProcessParameters implements Serializable {

    private Set<ProcessStepParameters> mSteps;

    private TransactionProcessParameters() {
    }

    private TransactionProcessParameters(Builder builder) {
        mSteps = builder.steps;
    }

    public Set<ProcessStepParameters> getSteps() {
        return mSteps;
    }

    public static class Builder {

        private Set<ProcessStepParameters> steps;

        public Builder() {
            // Duplicates are decided by the steps' equals and hashCode, so an equal step added
            // twice is kept once.
            this.steps = new HashSet<>();
        }

        /**
         * Use TippingProcessStepParameters.Builder().askForTipAmount().build() instead.
         */
        @Deprecated
        public Builder addAskForTipStep() {
            TippingProcessStepParameters step1 = new TippingProcessStepParameters.Builder().askForTipAmount().build();
            this.steps.add(step1);
            return this;
        }

        /**
         * Use TippingProcessStepParameters.Builder().askForTipAmount().suggestedAmount(suggestedTipAmount).build() instead.
         */
        @Deprecated
        public Builder addAskForTipStep(BigDecimal suggestedTipAmount) {
            TippingProcessStepParameters step1 = new TippingProcessStepParameters.Builder().askForTipAmount().suggestedAmount(suggestedTipAmount).build();
            this.steps.add(step1);
            return this;
        }

        /**
         * A null step is accepted and stored, as HashSet permits one null element.
         */
        public Builder addStep(ProcessStepParameters step) {
            this.steps.add(step);
            return this;
        }

        public TransactionProcessParameters build() {
            return new TransactionProcessParameters(this);
        }
    }
}
