/*
 * Runs a tip-entry dialog on a Miura payment accessory as a chain of asynchronous
 * InteractionComponent prompts: an optional add-tip confirmation, number entry for either a tip or
 * a total, a check against a maximum, and an optional total confirmation. Every exit goes through
 * finish, which shows the idle screen; only then does IdleScreenCallback report success, cancel or
 * failure to the stored AskForTipListener and clear state. The flow methods, abort and the nested
 * listeners all share inProgress, aborted, tipListener and flowId. A flow starts only through
 * askForTip. When an amount exceeds the maximum, DisplayTextListener shows a notice and restarts
 * the flow after a background wait, which flowId guards.
 */
package io.mpos.accessories.miura.obfuscated

import bolts.Task
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener
import io.mpos.accessories.components.interaction.InteractionComponent
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.parameters.InteractionParameters
import io.mpos.accessories.miura.MiuraPaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getDefaultInputAmount
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmount
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.transactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters
import io.mpos.transactions.Currency
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import java.util.concurrent.Callable

/**
 * Used to prompt for tip
 */
internal class MiuraTippingAccessoryComponent(private val accessory: MiuraPaymentAccessory,
                                              private val interactionComponent: InteractionComponent) : AskForTipComponent {

    /**
     * Set by askForTip and cleared by reset after the listener callback. While it is true,
     * askForTip rejects new requests and abort has an effect.
     */
    private var inProgress = false
    /**
     * Set by abort. Each prompt step checks it before showing anything and finishes instead, and
     * the delayed restart is skipped while it is set.
     */
    private var aborted = false
    /**
     * Holds the receiver of exactly one outcome per flow. It is cleared by reset, so succeed,
     * cancel and notifyFailure read it into a local before resetting.
     */
    private var tipListener: AskForTipListener? = null
    /**
     * Incremented on each accepted askForTip so a delayed restart can tell whether it still
     * belongs to the running flow. For example, flow 3 schedules a restart, is aborted, and a new
     * askForTip makes this 4; the callable holding 3 then does nothing.
     */
    private var flowId = 0

    // AskForTipComponent Implementation --------------------------------------------------------------------------------

    override fun getType(): AccessoryComponentType {
        return AccessoryComponentType.TIPPING
    }

    override fun isBusy(): Boolean {
        return inProgress
    }

    /**
     * Acts at most once per running flow. If a prompt is active, the interaction is aborted and
     * that prompt's aborted callback finishes with no amount. Otherwise the flow is between
     * prompts, so it finishes directly, which IdleScreenCallback reports as cancel.
     */
    override fun abort() {
        if (inProgress && !aborted) {
            aborted = true
            if (interactionComponent.isBusy) {
                interactionComponent.abort()
            } else {
                finish(null, null)
            }
        }
    }

    /**
     * A second request while busy fails only on the new listener; the running flow and its
     * listener are untouched.
     */
    override fun askForTip(tipParameters: BasicTippingParameters, transactionParameters: TransactionParameters, listener: AskForTipListener) {
        if (inProgress) {
            listener.failure(DefaultMposError(ErrorType.ACCESSORY_BUSY, "Asking for tip already in progress!"))
        } else {
            this.tipListener = listener
            flowId++
            inProgress = true
            beginTipFlow(tipParameters, transactionParameters)
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------

    private fun reset() {
        // Returns the component to idle so that askForTip accepts a new request.
        inProgress = false
        aborted = false
        this.tipListener = null
    }

    private fun notifyFailure(error: MposError) {
        val tipListener = this.tipListener
        performCallbackAndReset {
            tipListener?.failure(error)
        }
    }

    /**
     * The callback runs before reset, so inProgress is still true inside it; an askForTip issued
     * from within a listener callback is rejected as busy.
     */
    private fun performCallbackAndReset(callback: () -> Unit) {
        callback()
        reset()
    }

    private fun cancel() {
        val tipListener = this.tipListener
        performCallbackAndReset {
            tipListener?.cancel()
        }
    }

    private fun succeed(amount: BigDecimal?) {
        val tipListener = this.tipListener
        performCallbackAndReset {
            tipListener?.success(amount)
        }
    }

    /**
     * Entry point both for a fresh flow and for the restart after an amount above the maximum, so
     * a restart shows the add-tip confirmation again when it is enabled.
     */
    private fun beginTipFlow(tipParameters: BasicTippingParameters, transactionParameters: TransactionParameters) {
        if (!tipParameters.isShowAddTipConfirmationScreen) {
            askForTipNumber(tipParameters, transactionParameters)
        } else {
            // The unformatted transaction amount with its currency becomes the single argument of
            // the centered confirmation text.
            val amountString = CurrencyWrapper(transactionParameters.currency).formatAmountAndCurrency(transactionParameters.amount)
            val prompt = LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION
            val promptText = LocalizationServer.getInstance().getCenteredLocalizationArray(LocalizationPromptParameters.Builder(prompt)
                    .initFromPaymentAccessory(accessory)
                    .arguments(amountString).build())
            askForTipConfirmation(promptText, tipParameters = tipParameters, transactionParameters = transactionParameters)
        }
    }

    /**
     * OK moves on to number entry. CANCEL finishes with neither amount nor error, which is
     * reported as cancel. Abort and failure callbacks also end the flow through finish.
     */
    private fun askForTipConfirmation(promptText: Array<String>, tipParameters: BasicTippingParameters, transactionParameters: TransactionParameters) {
        if (aborted) {
            finish(null, null)
        } else {
            val interactionParameters = InteractionParameters.Builder()
                    .askForConfirmation(promptText)
                    .showIdleScreen(false)
                    .build()

            interactionComponent.askForConfirmation(interactionParameters, object : AskForConfirmationListener {
                override fun success(confirmationKey: ConfirmationKey) {
                    when (confirmationKey) {
                        ConfirmationKey.OK -> askForTipNumber(tipParameters, transactionParameters)
                        ConfirmationKey.CANCEL -> finish(null, null)
                        // Only OK and CANCEL are accepted keys of the confirmation.
                        else -> {}
                    }
                }

                override fun aborted() = finish(null, null)

                override fun failure(error: MposError) = finish(null, error)
            })
        }
    }

    /**
     * Shows the number-entry prompt. Its success result goes to validateTipAmount, which may call
     * back here to ask again.
     */
    private fun askForTipNumber(tipParameters: BasicTippingParameters, transactionParameters: TransactionParameters) {
        if (aborted) {
            finish(null, null)
        } else {
            var integerDigits = tipParameters.integerDigits
            var fractionDigits = tipParameters.fractionDigits
            
            // If either digit count is missing, both are replaced: 6 integer digits and the
            // currency exponent as fraction digits, for example 2 for a currency with cents.
            if (integerDigits == null || fractionDigits == null) {
                integerDigits = 6
                fractionDigits = CurrencyWrapper(transactionParameters.currency, accessory.locale).exponent
            }
            
            // Amount that will be used as default number 
            val defaultInputAmount = tipParameters.getDefaultInputAmount(transactionParameters.transactionAmount)
                    ?: if (tipParameters is BasicTippingParameters.Total && tipParameters.isZeroAmountDefaultsToTransactionAmount) BigDecimal.ZERO
                    else null
            
            // In Total mode the user types the whole amount due, including the tip; otherwise the
            // user types the tip alone. validateTipAmount interprets the number accordingly.
            val prompt = if (tipParameters is BasicTippingParameters.Total) InteractionPrompt.ENTER_TOTAL_AMOUNT
                         else InteractionPrompt.ENTER_TIP
            
            val promptText = PromptDisplayMapper.getDisplayLines(prompt)
            
            // The number format limits the digits the user can enter, and the transaction amount
            // is shown above the input as context.
            val interactionParameters = InteractionParameters.Builder()
                    .askForNumber(promptText)
                    .numberFormat(integerDigits, fractionDigits)
                    .defaultNumber(defaultInputAmount)
                    .displayAmountOnTop(transactionParameters.amount, transactionParameters.currency)
                    .autoConfirm(false)
                    .showIdleScreen(false)
                    .build()

            interactionComponent.askForNumber(interactionParameters, object : AskForNumberListener {
                override fun success(number: String) = validateTipAmount(tipParameters, transactionParameters, BigDecimal(number))

                override fun aborted(abortReason: AbortReason) = finish(null, null)

                // Skip is logged and handled like a user abort, so the flow finishes with no
                // amount and reports cancel.
                override fun skip() {
                    logError("MiuraTippingAccessoryComponent", "Skip not implemented")
                    aborted(AbortReason.USER_ABORTED)
                }

                override fun failure(error: MposError) = finish(null, error)
            })
        }
    }

    /**
     * Derives the tip from the entry, checks it against the maximum, and then either finishes,
     * asks for confirmation, or asks again.
     */
    private fun validateTipAmount(tipParameters: BasicTippingParameters, transactionParameters: TransactionParameters, inputAmount: BigDecimal) {
        val maxTipAmount = tipParameters.getMaxTipAmount(transactionParameters.transactionAmount)
        val isTotal = tipParameters is BasicTippingParameters.Total
        
        // Total mode takes the tip as the excess over the transaction amount. With an amount of
        // 10.00, entering 12.50 gives 2.50 and entering 8.00 gives 0. Other modes take the entry
        // as the tip itself.
        val tipAmount = if (isTotal) {
                            // In case the user entered a total smaller than the transactionAmount, treat tipAmount as zero rather than negative
                            if (inputAmount > transactionParameters.amount) inputAmount - transactionParameters.amount else BigDecimal.ZERO
                        } else {
                            inputAmount
                        }
        
        // When no maximum is returned, any amount passes this check. When the maximum is exceeded,
        // a notice is shown and DisplayTextListener restarts the flow from the beginning.
        if (maxTipAmount != null && tipAmount > maxTipAmount) {
            // input amount exceeds the max amount
            val promptEnum = if (isTotal) LocalizationPrompt.MAXIMUM_TOTAL_AMOUNT else LocalizationPrompt.MAXIMUM_TIP_AMOUNT
            // The Total notice states the highest allowed total. A maximum tip of 5.00 on 10.00 is
            // shown as 15.00.
            val fixedAmount = if (isTotal) maxTipAmount.add(transactionParameters.amount) else maxTipAmount
            val promptText = localizePrompt(fixedAmount, transactionParameters.currency, promptEnum)
            interactionComponent.displayText(promptText, DisplayTextListener(this, tipParameters, transactionParameters))
        } else if (tipParameters is BasicTippingParameters.Normal) {
            
            // A Normal tip without total confirmation is reported as it is.
            if (!tipParameters.isShowTotalAmountConfirmationScreen) {
                finish(tipAmount, null)
            } else {
                // For example, 10.00 plus a 1.50 tip is confirmed as a total of 11.50, while
                // tipAmount stays 1.50.
                val totalAmount = transactionParameters.amount + tipAmount
                val promptText = localizePrompt(totalAmount, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION)
                askForTotalConfirmation(promptText, tipParameters = tipParameters, transactionParameters = transactionParameters, tipAmount = tipAmount)
            }
            
        } else {
            // This branch handles only non-Normal parameters. It reports the entered total itself,
            // not the difference computed above.
            if (isTotal) {
                // if we have a total and that's zero and ZeroAmountDefaultsToTransactionAmount is enabled, interpret this 
                // as no tip was entered and simply repeat with the autoload feature
                if ((tipParameters as BasicTippingParameters.Total).isZeroAmountDefaultsToTransactionAmount
                        && inputAmount.compareTo(BigDecimal.ZERO) == 0) {
                    
                    val zeroAmount = BigDecimal.ZERO
                    // The zero-total case with the flag set is handled before the below-amount
                    // check, so it re-asks with a zero suggested amount instead of clearing the
                    // suggestion.
                    val zeroAutoloadTotalParams = tipParameters.copy(suggestedTip = AmountOrPercentage.Amount(zeroAmount))
                    
                    askForTipNumber(zeroAutoloadTotalParams, transactionParameters)
                    return
                }
            }

            // Totals below the transaction amount are rejected. The retry clears
            // the suggested tip so the rejected value is not preset again.
            if (inputAmount < transactionParameters.amount) {
                // The entered total is below the transaction amount: ask again without a preset amount
                val retryParameters = when (tipParameters) {
                    is BasicTippingParameters.Normal -> tipParameters.copy(suggestedTip = null)
                    is BasicTippingParameters.Total -> tipParameters.copy(suggestedTip = null)
                }
                // For example, a total of 9.00 on 10.00 is asked for again. The return keeps the
                // code from falling through to finish.
                askForTipNumber(retryParameters, transactionParameters)
                return
            }

            // The entered total is passed as tipAmount, so pressing OK reports the total.
            if (tipParameters.isShowTotalAmountConfirmationScreen) {
                val promptText = localizePrompt(inputAmount, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION)
                askForTotalConfirmation(promptText, tipParameters = tipParameters, transactionParameters = transactionParameters, tipAmount = inputAmount)
                return
            }

            // For example, a total of 12.50 on 10.00 with no confirmation reports 12.50 to the
            // listener.
            finish(inputAmount, null)
        }
    }

    /**
     * OK reports tipAmount. CANCEL goes back to the add-tip confirmation when it is enabled,
     * otherwise to number entry, with the same parameters.
     */
    private fun askForTotalConfirmation(promptText: Array<String>, tipParameters: BasicTippingParameters, transactionParameters: TransactionParameters, tipAmount: BigDecimal) {
        if (aborted) {
            finish(null, null)
        } else {
            val interactionParameters = InteractionParameters.Builder()
                    .askForConfirmation(promptText)
                    .showIdleScreen(false)
                    .build()

            interactionComponent.askForConfirmation(interactionParameters, object : AskForConfirmationListener {
                override fun success(confirmationKey: ConfirmationKey) {
                    when (confirmationKey) {
                        ConfirmationKey.OK -> finish(tipAmount, null)
                        ConfirmationKey.CANCEL -> {
                            if (tipParameters.isShowAddTipConfirmationScreen) {
                                // Builds the same text that beginTipFlow uses for the add-tip
                                // confirmation.
                                val addTipPromptText = localizePrompt(transactionParameters.amount, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION)
                                askForTipConfirmation(addTipPromptText, tipParameters = tipParameters, transactionParameters = transactionParameters)
                            } else {
                                askForTipNumber(tipParameters, transactionParameters)
                            }
                        }
                        // Only OK and CANCEL are accepted keys of the confirmation.
                        else -> {}
                    }
                }

                override fun aborted() = finish(null, null)

                override fun failure(error: MposError) = finish(null, error)
            })
        }
    }

    /**
     * Every outcome first returns the display to the idle screen; the listener is notified only in
     * IdleScreenCallback. If showing the idle screen fails, that error is reported instead of the
     * intended result.
     */
    private fun finish(tipAmount: BigDecimal?, error: MposError?) {
        interactionComponent.displayIdleScreen(IdleScreenCallback(tipAmount, error, this))
    }

    /**
     * Formats the amount with its currency and passes it as the only argument of a centered
     * prompt, localized for the accessory.
     */
    private fun localizePrompt(amount: BigDecimal?, currency: Currency, prompt: LocalizationPrompt): Array<String> {
        val amountString = CurrencyWrapper(currency).formatAmountAndCurrency(amount)
        return LocalizationServer.getInstance()
                .getCenteredLocalizationArray(LocalizationPromptParameters.Builder(prompt)
                        .initFromPaymentAccessory(accessory)
                        .arguments(amountString)
                        .build())
    }


    /**
     * Turns the result given to finish into exactly one listener call. Neither amount nor error
     * means cancel, an error means failure, and otherwise the amount is reported, for example
     * finish(2.50, null) reports success(2.50).
     */
    internal class IdleScreenCallback(private val amount: BigDecimal?,
                                      private val error: MposError?,
                                      private val tipComponent: MiuraTippingAccessoryComponent) : GenericInteractionComponentListener {
        override fun success() {
            when {
                amount == null && error == null -> tipComponent.cancel()
                error != null -> tipComponent.notifyFailure(error)
                else -> tipComponent.succeed(amount)
            }

        }
        override fun failure(error: MposError) = tipComponent.notifyFailure(error)
    }

    /**
     * Follows the maximum-amount notice. If the text is displayed, a delayed restart of the flow
     * is scheduled; if display fails, the flow ends in failure.
     */
    internal class DisplayTextListener(private val tipComponent: MiuraTippingAccessoryComponent,
                                       private val tipParameters: BasicTippingParameters,
                                       private val transactionParameters: TransactionParameters) : GenericInteractionComponentListener {

        override fun success() {
            Task.callInBackground(DelayedTipCallable(tipComponent, tipParameters, transactionParameters))
        }

        override fun failure(error: MposError) = tipComponent.notifyFailure(error)

        private class DelayedTipCallable(private val tipComponent: MiuraTippingAccessoryComponent,
                                         private val tipParameters: BasicTippingParameters,
                                         private val transactionParameters: TransactionParameters) : Callable<Any> {
            // Captured when the notice has been displayed and the callable is created, so the
            // check after the wait compares against the flow that was active then.
            private val startFlowId = tipComponent.flowId

            override fun call(): Any? {
                // Leaves the maximum-amount notice visible for three seconds. beginTipFlow then
                // runs on the background thread that bolts Task provides.
                Thread.sleep(3000)
                // The restart is skipped if the flow ended, was aborted, or was replaced by a
                // newer askForTip during the wait.
                if (tipComponent.inProgress && !tipComponent.aborted && tipComponent.flowId == startFlowId) {
                    tipComponent.beginTipFlow(tipParameters, transactionParameters)
                }
                // The return value is not used; the callable is run only for the delayed restart.
                return null
            }
        }
    }
}
