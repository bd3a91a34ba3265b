/*
 * Declares an accessory component that asks for a tip, suspending until an AskForTipResult is
 * ready for the given tipping and transaction parameters.
 */
package io.mpos.accessories.components.input

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

interface TippingAccessoryComponent : AccessoryComponent {
    suspend fun askForTip(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters): AskForTipResult
}
