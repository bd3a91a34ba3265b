/*
 * Runs a mail or telephone order card payment on an accessory's MOTO component, from order type
 * and manual card entry through optional address entry and review, then online processing and the
 * result shown on the device. Each step starts the next from its listener callback: askOrderType,
 * askForCardData, handleCardData, askForZipcode, askForStreet, handleAddressReview, then the
 * inherited execute. executeOnAccessory then picks completion, a verification failure screen or a
 * merchant confirmation from the transaction status. paymentDetailsMotoWrapper holds the entered
 * data across these callbacks. aborting and the transaction state decide how abort cancels the
 * flow.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryFamily
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.CardDataPrompt
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultAvsDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.DefaultTransactionVerificationResults
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.parameters.MotoWorkflowConfiguration
import java.util.EnumSet
import java.util.Locale
import javax.inject.Inject

/**
 * Built by injection for a single transaction; construction fails unless the transaction's
 * accessory has a MOTO component.
 */
class PaymentMotoWorkflow @Inject constructor(transactionProcessor: TransactionProcessor, configuration: Configuration, locale: Locale, transaction: DefaultTransaction, fragmentFactory: TransactionWorkflowFactory, profiler: Profiler, paymentTextDisplayer: PaymentTextDisplayer, paymentTextDisplayerHelper: PaymentTextDisplayerHelper) : PaymentWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, paymentTextDisplayer, paymentTextDisplayerHelper) {


    /**
     * Component every prompt in this workflow goes through; its isBusy flag also steers abort.
     */
    private val motoComponent: MotoComponent
    /**
     * Set in internalStart and read later when an address prompt is aborted, so internalStart must
     * run before any prompt callback.
     */
    private lateinit var accessoryRequirements: EnumSet<PaymentAccessoryRequirement>
    /**
     * Fixed at construction; it decides whether address entry is disabled, optional or required,
     * and whether a review screen follows.
     */
    private val motoStrategy: MotoStrategy
    /**
     * Created in internalStart around the transaction's payment details; card data, order type and
     * AVS details are written through it.
     */
    private lateinit var paymentDetailsMotoWrapper: PaymentDetailsManualInputWrapper
    /**
     * Set on the first abort call and never cleared, so each later abort call returns at once.
     */
    private var aborting = false

    /**
     * Throws MposRuntimeException with ACCESSORY_COMPONENT_NOT_FOUND when the component is missing
     * or is not a MotoComponent.
     */
    init {
        val motoComponent = transaction.accessory.getAccessoryComponent(AccessoryComponentType.MOTO)

        if (motoComponent is MotoComponent) {
            this.motoComponent = motoComponent
        } else {
            throw MposRuntimeException(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND, "The accessory does not support MOTO transactions")
        }

        // PAX accessories use RequirementMotoStrategy, taking the CVV, address and review flags
        // from a MotoWorkflowConfiguration when there is one and its defaults otherwise; every
        // other family uses DefaultMotoStrategy.
        this.motoStrategy = if (transaction.accessory.family === AccessoryFamily.PAX) {
            val workflowConfiguration = transaction.workflowConfiguration

            if (workflowConfiguration is MotoWorkflowConfiguration) {
                RequirementMotoStrategy(workflowConfiguration.isCvvRequired, workflowConfiguration.isAddressRequired,
                        workflowConfiguration.isReviewRequired)
            } else {
                RequirementMotoStrategy()
            }
        } else {
            DefaultMotoStrategy
        }
    }

    /**
     * The listener is only passed on in the fallback branch; in the three input states the abort
     * is driven through the component or abortWithReason.
     */
    override fun abort(listener: AbortCallback) {
        if(aborting) {
            return
        }

        aborting = true

        when (transaction.state) {
            // AWAITING_ORDER_TYPE_INPUT is not listed here, so an abort while the order type is
            // asked goes to the superclass.
            TransactionState.AWAITING_CARD_DATA_INPUT, TransactionState.AWAITING_ADDRESS_INPUT, TransactionState.AWAITING_VERIFICATION_RESULTS_CONFIRMATION -> {

                // When an interaction is running, it is cancelled on the component rather than the
                // transaction being aborted here.
                if (motoComponent.isBusy) {
                    motoComponent.abort()
                } else {
                    abortWithReason(AbortReason.USER_ABORTED)
                }
            }
            else -> super.abort(listener)
        }
    }

    /**
     * Marks the payment as a MOTO workflow with no customer verification before any prompt is
     * shown.
     */
    override fun internalStart() {
        transaction.accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE)
        paymentDetails.setWorkflowType(TransactionWorkflowType.MOTO)

        accessoryRequirements = transaction.accessory.paymentAccessoryRequirements
        paymentDetailsMotoWrapper = PaymentDetailsManualInputWrapper(paymentDetails)

        ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentMotoWorkflow")
        // Both requests are sent one after the other; askUiConfiguration does not wait for the
        // order type answer, which drives the rest of the flow from its callback.
        askOrderType()
        askUiConfiguration()
    }

    /**
     * Reached from executeOnAccessory when the status is PENDING; if the results are not
     * DefaultTransactionVerificationResults it returns and the transaction is left unchanged.
     */
    private fun handleVerificationResults() {
        val verificationResults = transaction.verificationResults as? DefaultTransactionVerificationResults
                ?: return

        transaction.propagateStateChange(TransactionState.AWAITING_VERIFICATION_RESULTS_CONFIRMATION)

        paymentTextDisplayerHelper.displayPrompt(transaction.accessory, LocalizationPrompt.PROCESSING_TRANSACTION, null, transaction.type)
        val promptMapper = PromptMapper()
        // The combined MOTO verification result is turned into a LocalizationPrompt, which becomes
        // the centred text of the confirmation request.
        val mappedPrompt = promptMapper.map(verificationResults.combinedMotoResult)
        val localizedPrompt = getLocalizedPrompt(transaction.accessory, mappedPrompt)


        val askForConfirmationInteractionParameters = AskForConfirmationInteractionParameters.Builder(localizedPrompt).build()
        ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentMotoWorkflow")
        motoComponent.askForConfirmation(askForConfirmationInteractionParameters, object : AskForConfirmationListener {
            override fun aborted() {
                abortWithReason(AbortReason.USER_ABORTED)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

            override fun success(confirmationKey: ConfirmationKey) {
                // Only OK finalizes; any other key aborts the transaction as rejected by the
                // merchant.
                if (confirmationKey === ConfirmationKey.OK) {
                    ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
                    step6_finalize()
                } else {
                    ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
                    abortTransaction(TransactionStatusDetailsCodes.DECLINED_MERCHANT_REJECTED)
                }
            }
        })
    }

    /**
     * Overridden so an approval first shows the completion screen; returnOutcome then calls
     * super.returnApproved directly, which keeps this override from running again.
     */
    override fun returnApproved() {
        displayCompletion()
    }

    private fun displayCompletion() {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        // The outcome is only reported once the completion display calls back.
        paymentTextDisplayer.displayCompletion(transaction.accessory, transaction) { this.returnOutcome() }
    }

    /**
     * Reads the final status at that moment: APPROVED goes to the superclass approval, anything
     * else to returnFailure with the transaction's error.
     */
    private fun returnOutcome() {
        if (transaction.status == TransactionStatus.APPROVED) {
            super.returnApproved()
        } else {
            super.returnFailure(transaction.error)
        }
    }

    /**
     * Review is shown only when the strategy is a RequirementMotoStrategy that asks for screen
     * review, for example a PAX accessory whose configuration sets isReviewRequired;
     * DefaultMotoStrategy always goes straight to finishApproved.
     */
    private fun handleAddressReview() {
        if (motoStrategy is RequirementMotoStrategy && (motoStrategy as RequirementMotoStrategy).isScreenReviewRequired()) {
            val cardData = paymentDetailsMotoWrapper.getCardData()
            val postcode = paymentDetailsMotoWrapper.getAvsDetails()?.postcode
            val street = paymentDetailsMotoWrapper.getAvsDetails()?.street
            askForReview(cardData, postcode, street)
        } else {
            finishApproved()
        }
    }

    /**
     * Closes the on-device profiling span and starts the inherited execute, which leads to
     * executeOnAccessory.
     */
    private fun finishApproved() {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
        execute()
    }

    /**
     * Called after execute with the transaction's resulting status; each branch ends in one
     * outcome path.
     */
    override fun executeOnAccessory(onlineDialogSuccessful: Boolean) {
        when (transaction.status) {
            TransactionStatus.APPROVED -> displayCompletion()
            TransactionStatus.DECLINED -> {

                // A verification-failure decline shows the verification details instead of the
                // plain completion screen.
                if (transaction.statusDetails.code === TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED) {
                    showVerificationFailure()
                    return
                }

                displayCompletion()
            }
            TransactionStatus.ERROR -> {
                errorTransaction(transaction.error)
                return
            }
            TransactionStatus.PENDING -> {
                handleVerificationResults()
                return
            }
            else -> {
                // Any other status, for example one not handled above, is reported as an invalid
                // server response carrying the status details code in its message.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE,
                        DefaultMposError(ErrorType.TRANSACTION_DECLINED, String.format("Transaction returned with invalid state %s, now erroring transaction",
                                transaction.statusDetails.code)))
                return
            }
        }

    }

    /**
     * Formats the verification results into display lines and labels sized to the accessory's line
     * width and locale.
     */
    private fun showVerificationFailure() {
        val transactionDisplayFormatter = TransactionDisplayFormatter(transaction.accessory.type,
                transaction.accessory.displayModule.lineWidth,
                transaction.accessory.locale,
                transaction.type,
                transaction.workflow,
                transaction.statusDetails.code)

        val lines = transactionDisplayFormatter.formatLines(transaction.verificationResults)
        val labels = transactionDisplayFormatter.formatLabels(transaction.verificationResults)
        val data = DisplayHtmlData.Builder(lines, DisplayHtmlDataType.GenericType).build()

        // Success and failure of the display both lead to returnOutcome, so a failed display does
        // not change the reported result.
        paymentTextDisplayerHelper.displayPrompt(transaction.accessory, data, labels, object : GenericOperationSuccessFailureListener<Any?, Any?> {
            override fun onOperationSuccess(moduleType: Any?, o: Any?) {
                onSuccess()
            }

            override fun onOperationFailure(moduleType: Any?, mposError: MposError?) {
                onFailure()
            }

            private fun onSuccess() {
                returnOutcome()
            }

            private fun onFailure() {
                returnOutcome()
            }
        })
    }

    /**
     * The profiler end is reported first; USER_ABORTED becomes ABORTED_SHOPPER_ABORTED and
     * TIMED_OUT becomes ABORTED_PRESENT_CARD_TIMED_OUT, while any other reason returns without
     * aborting the transaction.
     */
    private fun abortWithReason(reason: AbortReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
        val mappedReason: TransactionStatusDetailsCodes

        when (reason) {
            AbortReason.USER_ABORTED -> mappedReason = TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED
            AbortReason.TIMED_OUT -> mappedReason = TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT
            else -> return
        }

        abortTransaction(mappedReason)
    }

    /**
     * The workflow type is only used as a sub-prompt when the transaction type is non-null;
     * otherwise both are passed as null.
     */
    private fun getLocalizedPrompt(accessory: PaymentAccessory, prompt: LocalizationPrompt): Array<String> {
        val transactionType = transaction.type
        val transactionWorkflowType = if (transactionType != null) transaction.workflow else null

        return LocalizationServer.getInstance().getCenteredLocalizationArray(LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(accessory)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, transactionWorkflowType)
                .build())
    }

    /**
     * Shows the entered card data and address for confirmation; OK continues to finishApproved,
     * any other key aborts as a shopper abort.
     */
    private fun askForReview(cardData: CardData, zipcode: String?, address: String?) {
        motoComponent.askForReview(cardData, zipcode, address, object : AskForConfirmationListener {
            override fun aborted() {
                abortWithReason(AbortReason.USER_ABORTED)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

            override fun success(confirmationKey: ConfirmationKey?) {
                if (confirmationKey === ConfirmationKey.OK) {
                    finishApproved()
                } else {
                    abortWithReason(AbortReason.USER_ABORTED)
                }
            }
        })
    }

    /**
     * Writes into the AVS details set by setPostcode, so the postcode step must always come first;
     * askForZipcode calls setPostcode on success, skip and skip-on-abort before asking for the
     * street.
     */
    private fun setStreet2(street: String?) {
        paymentDetailsMotoWrapper.getAvsDetails().street = street
    }

    /**
     * Checks the scheme derived from the masked PAN against the configured blocked transaction
     * types; a blocked scheme ends the workflow with a CARD_NOT_SUPPORTED fallback before any data
     * is stored.
     */
    private fun handleCardData(cardData: DefaultCardData) {
        val scheme = CardHelper.schemeForAccountNumber(cardData.maskedPan, true)

        if (configuration.processingOptionsContainer.isTransactionTypeBlockedForScheme(scheme, transaction.type)) {
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.setScheme(scheme)

        val accessory = transaction.accessory

        // The state moves to AWAITING_ADDRESS_INPUT even when address entry turns out to be
        // disabled below.
        transaction.propagateStateChange(TransactionState.AWAITING_ADDRESS_INPUT)

        paymentTextDisplayerHelper.displayPrompt(accessory, LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT, null, transaction.type)

        paymentDetailsMotoWrapper.setCardData(cardData)

        // The strategy decides per masked PAN: DISABLED skips to review, OPTIONAL asks for a
        // skippable zipcode and street, any other value asks for them as required.
        val inputBehaviour = motoStrategy.getAvsInputBehaviour(cardData.maskedPan)
        if (inputBehaviour !== MotoInputBehaviour.DISABLED) {
            askForZipcode(inputBehaviour === MotoInputBehaviour.OPTIONAL)
        } else {
            handleAddressReview()
        }
    }

    /**
     * A skip stores a null street; the optional flag set from the zipcode step decides whether the
     * prompt can be skipped.
     */
    private fun askForStreet(optional: Boolean) {
        askForNumber(InteractionPrompt.ENTER_STREET, object : AskForNumberListener {
            override fun success(street: String) {
                setStreet2(street)
                handleAddressReview()
            }

            override fun skip() {
                setStreet2(null)
                handleAddressReview()
            }

            override fun aborted(abortReason: AbortReason) {
                // On accessories with MOTO_ABORT_SKIPS_ENTRY an abort counts as a skip, so the
                // flow goes on without a street instead of ending.
                if (accessoryRequirements.contains(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY)) {
                    skip()
                } else {
                    abortWithReason(abortReason)
                }
            }

            // A prompt failure here goes to returnFailure rather than errorTransaction.
            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                returnFailure(error)
            }
        }, optional)
    }

    /**
     * Numeric prompt with no idle screen and a minimum of zero digits; skippable controls whether
     * the user may leave it empty.
     */
    private fun askForNumber(prompt: InteractionPrompt, listener: AskForNumberListener, skippable: Boolean) {
        val interactionParameters = AskForNumberInteractionParameters.Builder(prompt)
                .showIdleScreen(false)
                .maximumNumberOfDigits((-1).toByte())
                .minimumNumberOfDigits(0.toByte())
                .skippable(skippable)
                .build()

        motoComponent.askForNumber(interactionParameters, listener)
    }

    /**
     * First prompt of the flow; its answer drives card data entry.
     */
    private fun askOrderType() {
        transaction.propagateStateChange(TransactionState.AWAITING_ORDER_TYPE_INPUT)
        motoComponent.askForOrderType(object: AskForOrderTypeListener {
            override fun success(motoType: MotoType?) {
                // A null order type is not stored, but card data is still asked for with that null
                // value.
                if(motoType != null) {
                    paymentDetailsMotoWrapper.setOrderType(motoType)
                }
                askForCardData(motoType)
            }

            override fun aborted(abortReason: AbortReason) {
                abortWithReason(abortReason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

        })
    }

    /**
     * Applies the secure field UI configuration when one is given; skip and failure are ignored,
     * so the payment goes on either way.
     */
    private fun askUiConfiguration() {
        motoComponent.askForUiConfiguration(object : AskForUiConfigurationListener {
            override fun success(secureFieldUiConfiguration: SecureFieldUiConfiguration) {
                motoComponent.setUiConfiguration(secureFieldUiConfiguration)
            }

            override fun skip() = Unit

            override fun failure(error: MposError) = Unit
        })
    }

    /**
     * Asks in one interaction for card number, expiry date and CVV; the strategy is handed to the
     * component with the order type.
     */
    private fun askForCardData(motoType: MotoType?) {

        transaction.propagateStateChange(TransactionState.AWAITING_CARD_DATA_INPUT)

        val interactionParameters = AskForCardDataParameters.Builder(arrayOf(CardDataPrompt.CARD_NUMBER, CardDataPrompt.EXPIRY_DATE, CardDataPrompt.CVV))
                .showIdleScreen()
                .motoType(motoType)
                .motoStrategy(motoStrategy)
                .build()

        paymentTextDisplayerHelper.displayPrompt(transaction.accessory, LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT, null, transaction.type)

        motoComponent.askForCardDataWithParameters(interactionParameters, object : AskForCardDataListener {
            override fun success(cardData: CardData) {
                handleCardData(cardData as DefaultCardData)
            }

            override fun aborted(reason: AbortReason) {
                abortWithReason(reason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)

                // A PARAMETER_INVALID failure is reported as an invalid card, any other failure as
                // a terminal error.
                if (error.errorType === ErrorType.PARAMETER_INVALID) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_CARD_INVALID_CARD, error)
                } else {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                }
            }
        })
    }

    /**
     * Builds fresh AVS details on each call, replacing any set earlier, with the postcode possibly
     * null.
     */
    private fun setPostcode(postcode: String?) {
        val avsDetails = DefaultAvsDetails()
        avsDetails.setPostcode(postcode)
        paymentDetailsMotoWrapper.setAvsDetails(avsDetails)
    }

    /**
     * The optional flag is passed on to the street prompt, so both address fields share the same
     * skip rule.
     */
    private fun askForZipcode(optional: Boolean) {
        askForNumber(InteractionPrompt.ENTER_ZIPCODE, object : AskForNumberListener {
            override fun success(zipcode: String) {
                setPostcode(zipcode)
                askForStreet(optional)
            }

            override fun skip() {
                setPostcode(null)
                askForStreet(optional)
            }

            override fun aborted(abortReason: AbortReason) {
                // As in the street prompt, MOTO_ABORT_SKIPS_ENTRY turns an abort into a skip,
                // which still stores a null postcode and goes on to the street.
                if (accessoryRequirements.contains(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY)) {
                    skip()
                } else {
                    abortWithReason(abortReason)
                }
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                returnFailure(error)
            }

        }, optional)
    }

}
