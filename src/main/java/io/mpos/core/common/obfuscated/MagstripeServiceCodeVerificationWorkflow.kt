/*
 * Checks the service code of a swiped magstripe card, then either clears the listener so the
 * transaction goes on or sets a FallbackReason that stops it. The checks run only when the
 * transaction is offline or the accessory behaviours lack the extended backend service-code check;
 * otherwise the listener is cleared at once. The checks run in order: a missing code, then a chip
 * that requires insertion, then goods and services not being allowed. A swipe wrongly marked as
 * fallback is then corrected before the listener is cleared.
 */
package io.mpos.core.common.obfuscated

import io.mpos.logger.logInfo
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeServiceCode
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionMode

class MagstripeServiceCodeVerificationWorkflow(private val transaction: DefaultTransaction,
                                               private val processingOptionsContainer: ProcessingOptionsContainer,
                                               private val magstripeWrapperProvider: PaymentMagstripeRefundWorkflow.MagstripeWrapperProvider,
                                               private val schemesContainer: PaymentDetailsSchemesContainer,
                                               private val listener: WorkflowListener) : TransactionStep() {

    private val logTag = "MagstripeServiceCodeVerificationWorkflowFragment"

    override fun execute() {
        if (isBackendServiceCodeCheckRequired()) {
            checkMagstripeServiceCode()
        } else {
            listener.clear()
        }
    }

    /**
     * Example: an online transaction whose behaviours include the extended backend check returns
     * false, so none of the local checks run.
     */
    private fun isBackendServiceCodeCheckRequired() :Boolean {
        return transaction.getMode() == TransactionMode.OFFLINE || !processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.EXTENDED_MAGSTRIPE_SERVICE_CODE_BACKEND_CHECKS)
    }

    private fun checkMagstripeServiceCode() {
        val serviceCode: MagstripeServiceCode? = magstripeWrapperProvider.provide(transaction.getPaymentDetails()).getMagstripeInformation().getServiceCode()
        if (serviceCode == null) {
            logInfo(logTag, "No service code found on card, card not supported")
            listener.setState(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }
        serviceCode.toString()

        // The cast throws if the payment details are of any other type; the fallback setters used
        // further down need this type.
        val paymentDetails: DefaultPaymentDetails = transaction.getPaymentDetails() as DefaultPaymentDetails


        // a chip card has to be inserted, unless this swipe already is a fallback or ICC is not allowed
        if (serviceCode.serviceCodeIndicatesChipPresent() && !paymentDetails.isFallback && processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.ICC)) {
            logInfo(logTag, "Card has a chip, insert required")

            listener.setState(FallbackReason.INSERT_REQUIRED)
            return
        }

        // When the schemes container sets isMagstripeLimitServiceCodeChecks, this
        // goods-and-services test is skipped entirely.
        if (!schemesContainer.isMagstripeLimitServiceCodeChecks && !serviceCode.serviceCodeIndicatesGoodsAndServicesAllowed()) {
            logInfo(logTag, "Goods/services are not allowed")
            listener.setState(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }

        // a card without a chip cannot be a fallback
        if (!serviceCode.serviceCodeIndicatesChipPresent() && paymentDetails.isFallback) {
            logInfo(logTag, "Card does not have a chip but we thought this was a magstripe fallback; setting to pure magstripe instead")
            paymentDetails.setFallback(false)
            paymentDetails.setFallbackReason(PaymentDetailsFallbackReason.UNKNOWN)
            paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE)
        }

        // Every path makes exactly one listener call, either a setState that returns early or this
        // clear.
        listener.clear()
    }
}
