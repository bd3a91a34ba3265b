/*
 * Tipping either continues, carrying a tipping component and default transaction parameters, or is
 * finished.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.transactions.parameters.DefaultTransactionParameters

sealed class TippingFlowState {

    data class ContinueWithTipping(val tippingAccessoryComponent: TippingAccessoryComponent, val defaultTransactionParameters: DefaultTransactionParameters) : TippingFlowState()

    object Finished : TippingFlowState()

}
