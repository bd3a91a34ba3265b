package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.tipping.TipResult

/**
 * Return value of the tipping process step to provide additional information about
 * the non-critical state.
 */
internal sealed class TippingStepResult {

    /**
     * The tip was accepted or canceled
     */
    data class SuccessfulTip(val result: TipResult) : TippingStepResult()

    /**
     * There was an non-critical error while tipping that still allows to continue the transaction
     */
    data class NonCriticalError(val message: String) : TippingStepResult()
}
