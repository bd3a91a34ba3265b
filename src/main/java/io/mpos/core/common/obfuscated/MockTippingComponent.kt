/*
 * Simulates a tipping prompt on an accessory without asking anyone. askForTip suspends for the
 * configured delay, then answers from the behavior set in the mock configuration. abort only
 * raises a flag that askForTip reads after its wait. The ENTERED branch works out a tip from
 * whichever kind of tipping parameters it receives, handing the percentage maths to TippingUtils.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.mock.MockConfiguration
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactions.TransactionAmount
import io.mpos.shared.transactions.transactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import kotlinx.coroutines.delay

class MockTippingComponent(
    private val mMockConfiguration: MockConfiguration,
    private val delay: Long
) : TippingAccessoryComponent {

    /**
     * Set to true by abort and read in askForTip; nothing in this class sets it back to false.
     */
    private var cancelled: Boolean = false

    override fun getType(): AccessoryComponentType = AccessoryComponentType.TIPPING

    /**
     * Always reports not busy, even while askForTip is suspended in its delay.
     */
    override fun isBusy(): Boolean = false

    /**
     * Splits the TransactionAmount into its value and currency, because TippingUtils takes them
     * separately and does the actual percentage calculation.
     */
    private fun calculatePercentageTip(transactionAmount: TransactionAmount, percentage: BigDecimal) =
        TippingUtils.tipAmountForPercentage(
            transactionAmount = transactionAmount.amount,
            percentage = percentage,
            currency = transactionAmount.currency
        )

    override fun abort() {
        cancelled = true
    }

    override suspend fun askForTip(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError> {
        // The flag is checked only after this wait, so an abort that arrives during the wait still
        // turns the result into Cancel.
        delay(delay)
        if (cancelled) {
            // A cancellation is reported as a successful Cancel result, not as an error.
            return CommonResult.Success(TipResult.Cancel)
        }
        return when (mMockConfiguration.tippingAccessoryComponentBehavior) {
            // With no behavior configured, the call fails with an accessory error instead of
            // picking a default.
            null -> CommonResult.Error(
                DefaultMposError(ErrorType.ACCESSORY_ERROR, "No mock configuration.")
            )

            MockConfiguration.TippingAccessoryComponentBehavior.ERROR -> CommonResult.Error(
                DefaultMposError(ErrorType.ACCESSORY_ERROR, "Something went wrong.")
            )

            // Declining a tip is modelled the same way as an abort: a success carrying Cancel.
            MockConfiguration.TippingAccessoryComponentBehavior.NO_TIP -> CommonResult.Success(TipResult.Cancel)

            MockConfiguration.TippingAccessoryComponentBehavior.ENTERED -> CommonResult.Success(
                TipResult.Accept(
                    when (tippingParameters) {
                        is TippingParameters.BasicTippingParameters -> {
                            // Uses the suggested tip resolved against the transaction amount; with
                            // no suggestion, the tip falls back to BigDecimal.ONE.
                            tippingParameters.suggestedTip?.getAmount(
                                originalAmount = transactionParameters.transactionAmount
                            ) ?: BigDecimal.ONE
                        }

                        is TippingParameters.PercentageChoice -> calculatePercentageTip(
                            transactionAmount = transactionParameters.transactionAmount,
                            percentage = tippingParameters.percentage1
                        )

                        is TippingParameters.Fixed -> {
                            // Fixed parameters compute their own amount from the raw amount and
                            // currency, while the percentage branches pass the whole
                            // TransactionAmount to calculatePercentageTip.
                            tippingParameters.getTipAmount(
                                originalAmount = transactionParameters.amount,
                                currency = transactionParameters.currency
                            )
                        }

                        is TippingParameters.Percentage -> {
                            // Uses minPercentage, while the PercentageChoice branch above uses
                            // percentage1.
                            calculatePercentageTip(
                                transactionAmount = transactionParameters.transactionAmount,
                                percentage = tippingParameters.minPercentage
                            )
                        }
                    }
                )
            )
        }
    }
}
