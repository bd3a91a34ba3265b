/*
 * Hands the transaction back to the accessory to finish card processing after the online step.
 * execute reports the start of on-device processing to the profiler and then continues the
 * authorization. Continuing is skipped if the flow is aborted or there is no accessory. Before the
 * accessory call, ARPC data whose response code the accessory handles natively is removed. The
 * listener's failure path records an error end in the profiler and forwards the error. Success
 * calls notifyTransactionStarted, so the listener receives onAuthorized; both paths keep the base
 * class abort guards.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.emv.TagAuthorisationResponseCode
import io.mpos.specs.helper.containsBytes
import io.mpos.transactions.Transaction

class ContinueOnAccessoryPaymentWorkflowFragment(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    private val onlineAuthorizationRequested: Boolean,
    callbacks: DefaultPaymentListener?,
    profiler: Profiler
) : AbstractPaymentWorkflowFragment(transaction, workflow, callbacks, profiler) {

    override fun execute() {
        ProcessingOnDeviceMeasurement.reportBegin(
            profiler,
            "ContinueOnAccessoryPaymentWorkflowFragment"
        )
        continueOnAccessoryAuthorization()
    }

    /**
     * Clears the ARPC data when its authorisation response code is one of the strong customer
     * authentication ARCs the accessory supports natively.
     */
    private fun clearArpcIfNativelySupported(accessory: PaymentAccessory) {
        // The cast throws if the payment details are not DefaultPaymentDetails.
        val iccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails)
        val arp = iccWrapper.dataArpc
        // Looks for the first authorisation response code item inside the ARPC bytes; when none is
        // found the ARPC stays as it is.
        val parsed = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, arp)
        if (parsed != null) {
            val arcsNativelySupported = accessory.nativelySupportedStrongCustomerAuthenticationARCs()
            // On a byte match the ARPC is cleared from the payment details before the transaction
            // reaches the continue call below.
            if (arcsNativelySupported.containsBytes(parsed.value)) {
                iccWrapper.dataArpc = null
            }
        }
    }

    private fun continueOnAccessoryAuthorization() {
        if (state == FlowState.ABORT) {
            return
        }

        val accessory = transaction.accessory
        if (accessory == null) {
            // A missing accessory is reported as an accessory error, and nothing is continued on a
            // device.
            reportError(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory null"))
            return
        }

        // This must come before continueTransactionWithOnlineAuthorization, because that call
        // takes the transaction whose payment details it edits.
        clearArpcIfNativelySupported(accessory)
        val listener = object : CardProcessingContinueTransactionListener {
            override fun failure(
                accessory: PaymentAccessory,
                transaction: Transaction,
                error: MposError
            ) {
                ProcessingOnDeviceMeasurement.reportEndWithError(
                    profiler,
                    "failed",
                    transaction
                );
                reportError(error)
            }

            override fun success(accessory: PaymentAccessory, transaction: Transaction) {
                notifyTransactionStarted()
            }
        }

        // onlineAuthorizationRequested is passed through unchanged; the outcome only arrives
        // through the listener.
        accessory.cardProcessingModule.continueTransactionWithOnlineAuthorization(
            transaction,
            onlineAuthorizationRequested,
            listener
        )
    }
}
