/*
 * Asks the tipping accessory for a tip before the transaction is registered and, when the tip is
 * accepted and valid, writes it into the transaction amount. execute launches executeStep on the
 * step's own coroutine scope. executeStep runs checkPreconditions, asks the component for a tip,
 * checks an accepted tip with validateTip and applies it through applyTipToAmount. Each outcome,
 * including thrown exceptions, becomes one CommonResult that ends the profiler measurement and
 * reaches the listener once. The running flag rejects an overlapping execute and lets cancel stop
 * the launched coroutine, which is then reported as a canceled tip.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidator
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmount
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.transactionAmount
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.DefaultTransactionParameters
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The dispatcher, Dispatchers.Default unless one is passed, decides which threads run executeStep
 * and the listener callbacks.
 */
internal class TippingProcessStep(
    private val parameters: TippingParameters,
    private val validator: TippingValidator,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ProcessStep {

    private val tag = TippingProcessStep::class.java.simpleName

    /**
     * Only the scope's children are ever cancelled, never the scope itself, so the same instance
     * can be executed again after cancel.
     */
    private val coroutineScope = CoroutineScope(coroutineDispatcher)
    /**
     * True from just before launch until the coroutine's finally block; it guards execute against
     * re-entry and gates cancel.
     */
    private var running = false

    /**
     * The validator receives a DefaultTransactionParameters newly built from the given ones. On
     * success the same Accept is returned unchanged; on failure the validator's message is wrapped
     * as PARAMETER_INVALID, prefixed with the rejected amount.
     */
    private fun validateTip(
        tipResult: TipResult.Accept,
        transactionParameters: DefaultTransactionParameters
    ): CommonResult<TipResult, MposError> {
        return when (val validationResult = validator.validate(
            tip = tipResult.amount,
            parameters = parameters,
            transactionParameters = DefaultTransactionParameters(transactionParameters)
        )) {
            is CommonResult.Success -> {
                CommonResult.Success(tipResult)
            }
            is CommonResult.Error -> {
                CommonResult.Error(
                    DefaultMposError(
                        ErrorType.PARAMETER_INVALID,
                        "Tip amount (${tipResult.amount}) is not valid: ${validationResult.error.message}"
                    )
                )
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins. An absent tipping component is not
     * an error: it yields Finished, so the transaction continues without a tip. A busy component
     * is an error.
     */
    private fun checkPreconditions(interaction: ProcessInteraction): CommonResult<TippingInitialiseResult, MposError> {
        if (interaction.sessionIdentifier != null) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Asking for tip is not possible when starting with the session identifier, the transaction was already registered."
                )
            )
        }

        val transactionParameters = interaction.transactionParameters as? DefaultTransactionParameters
            ?: return CommonResult.Error(
                DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "no TX parameters")
            )

        if (transactionParameters.includedTipAmount != null) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Adding tip on device cannot be requested if you have already specified includedTipAmount in TransactionParameters!"
                )
            )
        }

        val accessoryComponent = interaction.accessories.getAccessoryComponent(AccessoryComponentType.TIPPING)
        if (accessoryComponent !is TippingAccessoryComponent) {
            return CommonResult.Success(TippingInitialiseResult.Finished)
        }

        if (accessoryComponent.isBusy) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.ACCESSORY_BUSY,
                    "The accessory is busy!"
                )
            )
        }

        // Rejects a percentage choice before the device is asked if any of the three offered
        // percentages would produce a tip above the configured maximum.
        if (parameters is TippingParameters.PercentageChoice) {
            val maxTipAmount = parameters.customParameters.getMaxTipAmount(
                transactionParameters.transactionAmount
            )

            // A null maximum means no limit, and the whole comparison is skipped.
            maxTipAmount?.let { maxAmount ->
                val fractionDigits = parameters.customParameters.fractionDigits
                    ?: CurrencyWrapper(transactionParameters.currency).exponent

                with(TippingUtils) {
                    val amount = transactionParameters.amount
                    // The || chain short-circuits, so later percentages are not computed once one
                    // exceeds the maximum.
                    if (tipAmountForPercentage(amount, parameters.percentage1, fractionDigits) > maxAmount ||
                        tipAmountForPercentage(amount, parameters.percentage2, fractionDigits) > maxAmount ||
                        tipAmountForPercentage(amount, parameters.percentage3, fractionDigits) > maxAmount
                    ) {
                        return CommonResult.Error(
                            DefaultMposError(
                                ErrorType.PARAMETER_INVALID,
                                "One of the percentage choices exceeds maxTipAmount"
                            )
                        )
                    }
                }
            }
        }

        return CommonResult.Success(
            TippingInitialiseResult.ContinueWithTipping(
                tippingComponent = accessoryComponent,
                defaultTransactionParameters = transactionParameters
            )
        )
    }

    private suspend fun executeStep(interaction: ProcessInteraction): CommonResult<*, MposError> {
        val preconditionResult = checkPreconditions(interaction)

        // A precondition error is returned as-is and ends the step before any state update or
        // device interaction.
        val state = when (preconditionResult) {
            is CommonResult.Error -> return preconditionResult
            is CommonResult.Success -> preconditionResult.value
        }

        // Unsupported tipping is reported as a success carrying NonCriticalError. execute then
        // ends the measurement with an error message but still calls onSuccess.
        if (state is TippingInitialiseResult.Finished) {
            return CommonResult.Success(
                TippingStepResult.NonCriticalError("device doesn't support tipping, continue transaction without tipping")
            )
        }
        // On success checkPreconditions returns only Finished or ContinueWithTipping, and Finished
        // has already returned above.
        state as TippingInitialiseResult.ContinueWithTipping

        val tippingComponent = state.tippingComponent
        val defaultTransactionParameters = state.defaultTransactionParameters

        // The state detail is published before the device is asked, so observers see the tip
        // prompt phase.
        interaction.updateStateDetails(
            TransactionProcessDetailsStateDetails.PREPARING_TRANSACTION_ASKING_FOR_TIP
        )

        // askForTip gets separately built parameters. The tip is later written into
        // defaultTransactionParameters, the object taken from the interaction.
        val transactionParameters = DefaultTransactionParameters(defaultTransactionParameters)
        // askForTip suspends while the device is asked; a cancel arriving here surfaces in execute
        // as a CancellationException.
        when (val tipResult = tippingComponent.askForTip(
            parameters, transactionParameters
        )) {
            is CommonResult.Error -> return tipResult
            is CommonResult.Success -> {
                var result = tipResult.value
                // Only an accepted tip is validated; any other result, such as Cancel, passes
                // through untouched.
                if (result is TipResult.Accept) {
                    when (val validationResult = validateTip(result, defaultTransactionParameters)) {
                        is CommonResult.Error -> return validationResult
                        is CommonResult.Success -> result = validationResult.value
                    }
                }
                // Checked again because result is a reassigned var; after a successful validation
                // it is still the same Accept.
                if (result is TipResult.Accept) {
                    applyTipToAmount(result.amount, defaultTransactionParameters)
                }
                // Both an accepted tip and any other result, such as a canceled tip, are wrapped
                // as SuccessfulTip.
                return CommonResult.Success(TippingStepResult.SuccessfulTip(result))
            }
        }
    }

    override fun cancel() {
        // When no coroutine is running, cancel does nothing.
        if (running) {
            // Cancelling the scope's running coroutine ends up in the CancellationException branch
            // below, which reports a canceled tip.
            coroutineScope.coroutineContext.cancelChildren()
        }
    }

    override fun execute(
        interaction: ProcessInteraction,
        listener: SuccessFailureListener,
        profiler: Profiler
    ) {
        // An overlapping call fails at once through its own listener, without touching the running
        // coroutine or the profiler.
        if (running) {
            listener.onFailure(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Request to start TippingProcessStep but is already running!"
                )
            )
            return
        }

        // The measurement started here is ended exactly once, on every path of the when below.
        profiler.beginMeasurement(Profiler.Category.TIPPING, "starting transaction with tipping")

        // Set before launch so that a cancel issued right after execute already sees the step as
        // running.
        running = true
        coroutineScope.launch {
            val result: CommonResult<*, MposError> = try {
                executeStep(interaction)
            } catch (e: MposRuntimeException) {
                CommonResult.Error(e.error)
            } catch (e: InterruptedException) {
                // An interrupt is handled like cancellation: a canceled tip that reaches
                // onSuccess.
                CommonResult.Success(TippingStepResult.SuccessfulTip(TipResult.Cancel))
            } catch (e: CancellationException) {
                // a canceled coroutine is reported as a canceled tip
                CommonResult.Success(TippingStepResult.SuccessfulTip(TipResult.Cancel))
            } catch (e: Throwable) {
                // This catch must stay after the CancellationException branch, or a cancellation
                // would be reported as INTERNAL_INCONSISTENCY. The error message may be null.
                logError(tag, "crashed for unknown reasons", e)
                CommonResult.Error(
                    DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, e.message)
                )
            } finally {
                // Reset before the listener is called, so the listener may start execute again
                // from its callback.
                running = false
            }
            result.toString()
            when (result) {
                is CommonResult.Error -> {
                    profiler.endMeasurementWithError(
                        Profiler.Category.TIPPING, result.error.developerInfo
                    )
                    listener.onFailure(result.error)
                }

                is CommonResult.Success -> {
                    // The inner result only picks the profiler message. Every success reaches the
                    // listener as onSuccess(null), and the tip is carried only by the changed
                    // transaction parameters.
                    when (val resultInner = result.value) {
                        is TippingStepResult.SuccessfulTip -> {
                            if (resultInner.result is TipResult.Cancel) {
                                profiler.endMeasurement(
                                    Profiler.Category.TIPPING, "tipping got canceled"
                                )
                            } else {
                                profiler.endMeasurement(
                                    Profiler.Category.TIPPING, "completed tipping"
                                )
                            }
                        }

                        is TippingStepResult.NonCriticalError -> {
                            profiler.endMeasurementWithError(
                                Profiler.Category.TIPPING, resultInner.message
                            )
                        }
                    }
                    listener.onSuccess(null)
                }
            }
        }
    }

    /**
     * Mutates defaultTransactionParameters in place. How the amount and includedTipAmount change
     * depends on the TippingParameters subtype; subtypes not listed leave both unchanged.
     */
    private fun applyTipToAmount(
        tipAmount: BigDecimal,
        defaultTransactionParameters: DefaultTransactionParameters
    ) {
        when (parameters) {
            // add the tip amount directly
            is TippingParameters.BasicTippingParameters.Normal,
            is TippingParameters.Percentage,
            is TippingParameters.PercentageChoice -> {
                // A zero tip is still recorded. For example, amount 10.00 with tip 0 stays 10.00,
                // and includedTipAmount becomes 0.
                defaultTransactionParameters.amount =
                    defaultTransactionParameters.amount.add(tipAmount)
                defaultTransactionParameters.includedTipAmount = tipAmount
            }
            // add the tip amount, a zero tip is not recorded as included tip
            is TippingParameters.BasicTippingParameters.Total -> {
                // The tip is added as for Normal. The difference is the included tip: a tip of
                // 0.00 compares equal to ZERO regardless of scale, so includedTipAmount becomes
                // null.
                defaultTransactionParameters.amount =
                    defaultTransactionParameters.amount.add(tipAmount)
                defaultTransactionParameters.includedTipAmount =
                    tipAmount.takeIf { it.compareTo(BigDecimal.ZERO) != 0 }
            }
            is TippingParameters.Fixed -> {
                // The tip is ignored here. The original amount is saved first because both the new
                // total and the included tip are computed from it, and amount is overwritten in
                // between.
                val originalAmount = defaultTransactionParameters.amount
                defaultTransactionParameters.amount = parameters.getTotalAmount(
                    originalAmount,
                    defaultTransactionParameters.currency
                )
                // Receives the original amount, not the new total.
                defaultTransactionParameters.includedTipAmount = parameters.getTipAmount(
                    originalAmount,
                    defaultTransactionParameters.currency
                )
            }
            else -> {
                // no action
            }
        }
    }
}
