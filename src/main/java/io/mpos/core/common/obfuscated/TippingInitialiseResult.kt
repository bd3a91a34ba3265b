package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.transactions.parameters.DefaultTransactionParameters

/**
 * Outcome of the tipping step's precondition checks.
 */
internal sealed class TippingInitialiseResult {

    /**
     * Nothing to ask: the transaction goes on without a tip.
     */
    object Finished : TippingInitialiseResult()

    data class ContinueWithTipping(
        val tippingComponent: TippingAccessoryComponent,
        val defaultTransactionParameters: DefaultTransactionParameters
    ) : TippingInitialiseResult()
}
