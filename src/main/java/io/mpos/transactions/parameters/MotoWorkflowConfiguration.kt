/*
 * Holds the three flags of a MOTO workflow, always typed as MOTO. The constructor is private, so
 * instances come only from Builder.build(). Each setter returns the same Builder for chaining.
 * Being a data class, two configurations with equal flags are equal.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

data class MotoWorkflowConfiguration private constructor(
        val isCvvRequired: Boolean,
        val isAddressRequired: Boolean,
        val isReviewRequired: Boolean
) : WorkflowConfiguration(TransactionWorkflowType.MOTO) {

    class Builder {
        /**
         * Defaults: CVV and address are off, while review is on unless reviewRequired(false) is
         * called.
         */
        private var isCvvRequired: Boolean = false
        private var isAddressRequired: Boolean = false
        private var isReviewRequired: Boolean = true

        fun cvvRequired(value: Boolean): Builder {
            isCvvRequired = value
            return this
        }

        fun addressRequired(value: Boolean): Builder {
            isAddressRequired = value
            return this
        }

        fun reviewRequired(value: Boolean): Builder {
            isReviewRequired = value
            return this
        }

        fun build(): MotoWorkflowConfiguration {
            return MotoWorkflowConfiguration(
                    isCvvRequired,
                    isAddressRequired,
                    isReviewRequired
            )
        }
    }
}
