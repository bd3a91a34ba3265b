/*
 * Closed set of display data variants: standard ones carry a nullable currency and amount, result
 * ones add a removeCard flag, and one data-free object stands apart; sealing lets a `when` over
 * them be exhaustive.
 */
package io.mpos.shared.accessories.modules

import io.mpos.transactions.Currency
import java.math.BigDecimal

internal sealed class DisplayHtmlDataType {

    /**
     * Both fields are nullable, so consumers must handle a missing currency or amount.
     */
    internal sealed class StandardType: DisplayHtmlDataType() {
        abstract val currency: Currency?
        abstract val amount: BigDecimal?

        internal data class PresentCard(override val currency: Currency?,
                                        override val amount: BigDecimal?) : StandardType()

        /**
         * The only variant with text fields, and both of them are nullable.
         */
        internal data class RemoveCard(override val currency: Currency?,
                                       override val amount: BigDecimal?,
                                       val processingText: String?,
                                       val removeCardText: String?) : StandardType()

        internal data class Processing(override val currency: Currency?,
                                       override val amount: BigDecimal?) : StandardType()

        /**
         * Approved and Declined hold the same fields, so only their type tells them apart.
         */
        internal sealed class ResultType: StandardType() {

            abstract val removeCard: Boolean

            internal data class Approved(override val currency: Currency?,
                                         override val amount: BigDecimal?,
                                         override val removeCard: Boolean): ResultType()


            internal data class Declined(override val currency: Currency?,
                                         override val amount: BigDecimal?,
                                         override val removeCard: Boolean): ResultType()
        }
    }

    /**
     * A singleton with no fields, so every reference to GenericType is the same instance.
     */
    internal object GenericType: DisplayHtmlDataType()

}
