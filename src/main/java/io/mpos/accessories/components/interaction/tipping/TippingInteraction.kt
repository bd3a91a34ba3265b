/*
 * Contract for collecting a tip: given tip and transaction parameters, an implementation reports
 * its outcome by calling onFinish with a TipResult.
 */
package io.mpos.accessories.components.interaction.tipping

import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

interface TippingInteraction {
    fun collectTipping(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters,
        onFinish: (TipResult) -> Unit
    )
}
