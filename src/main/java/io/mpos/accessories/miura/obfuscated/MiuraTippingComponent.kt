/*
 * Adapts a card reader's callback-based tip prompt into a suspending call that returns a
 * CommonResult. askForTip sends only basic tipping parameters to the wrapped AskForTipComponent.
 * requestTip then suspends until a MiuraTipListener callback resumes the continuation through
 * resumeIfActive, and turns a total entry into a tip amount. If the waiting coroutine is
 * cancelled, the accessory is aborted so it stops prompting.
 */
package io.mpos.accessories.miura.obfuscated

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

internal class MiuraTippingComponent(
    private val basicAccessory: AskForTipComponent
) : AccessoryComponent, TippingAccessoryComponent {

    override fun getType() = basicAccessory.type

    override fun isBusy() = basicAccessory.isBusy

    override fun abort() {
        basicAccessory.abort()
    }

    override suspend fun askForTip(
        parameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError> {
        // The when must cover every TippingParameters case. The percentage, fixed and
        // percentage-choice variants return an ACCESSORY_ERROR at once and never contact the
        // accessory.
        val result = when (parameters) {
            is TippingParameters.BasicTippingParameters -> requestTip(parameters, transactionParameters)
            is TippingParameters.Percentage -> notSupported("percentage tipping")
            is TippingParameters.Fixed -> notSupported("fixed tipping")
            is TippingParameters.PercentageChoice -> notSupported("percentage choice tipping")
        }
        return result
    }

    private suspend fun requestTip(
        parameters: TippingParameters.BasicTippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError> {

        try {
            // The coroutine stays suspended until the listener's first cancel, failure or success
            // call resumes it. resumeIfActive drops any later calls.
            val result: CommonResult<TipResult, MposError> = suspendCancellableCoroutine { continuation ->
                basicAccessory.askForTip(parameters, transactionParameters, MiuraTipListener(this, continuation))
            }
            return when (result) {
                is CommonResult.Success -> {
                    var tipResult = result.value
                    // for total tipping the accepted amount includes the transaction amount
                    if (tipResult is TipResult.Accept && parameters is TippingParameters.BasicTippingParameters.Total) {
                        // Example: a transaction amount of 10.00 and an accepted total of 12.50
                        // give a tip of 2.50. A Cancel result, or basic parameters other than
                        // Total, pass through unchanged.
                        tipResult = TipResult.Accept(tipResult.amount - transactionParameters.amount)
                    }
                    CommonResult.Success(tipResult)
                }
                is CommonResult.Error -> result
            }
        } catch (t: CancellationException) {
            // letting the accessory know that we broke out of the deferred block
            abort()
            // Rethrowing lets the caller see the cancellation rather than turning it into a
            // result.
            throw t
        }
    }

    private fun notSupported(feature: String) =
        CommonResult.Error<MposError>(DefaultMposError(ErrorType.ACCESSORY_ERROR,
            "The accessory does not support $feature yet!"))

    private class MiuraTipListener(
        private val tipComponent: MiuraTippingComponent,
        private val continuation: CancellableContinuation<CommonResult<TipResult, MposError>>
    ) : AskForTipListener {

        // A cancelled prompt arrives as a successful TipResult.Cancel, not as an error, so callers
        // must check which TipResult variant they got.
        override fun cancel() {
            continuation.deliverTipResult(tipComponent, TipResult.Cancel)
        }

        // Only accessory failures become CommonResult.Error.
        override fun failure(error: MposError) {
            continuation.deliverResult(tipComponent, CommonResult.Error(error))
        }

        override fun success(tipAmount: BigDecimal) {
            continuation.deliverTipResult(tipComponent, TipResult.Accept(tipAmount))
        }

    }
}

internal fun CancellableContinuation<CommonResult<TipResult, MposError>>.deliverResult(
    tipComponent: MiuraTippingComponent,
    result: CommonResult<TipResult, MposError>
) {
    resumeIfActive(this, result)
}

internal fun CancellableContinuation<CommonResult<TipResult, MposError>>.deliverTipResult(
    tipComponent: MiuraTippingComponent,
    result: TipResult
) {
    resumeIfActive(this, CommonResult.Success(result))
}

internal fun resumeIfActive(
    continuation: CancellableContinuation<CommonResult<TipResult, MposError>>,
    result: CommonResult<TipResult, MposError>
) {
    // After the first resume, or once the coroutine is cancelled, isActive is false. Repeated or
    // late callbacks are therefore ignored rather than resuming the continuation twice, which
    // would throw.
    if (continuation.isActive) {
        continuation.resume(result)
    }
}
