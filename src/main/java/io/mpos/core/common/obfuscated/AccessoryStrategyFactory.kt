package io.mpos.core.common.obfuscated

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

/**
 * Factory abstraction for initializing a new [OfflineAccessoryUpdateCheckWorkflow].
 */
internal interface AccessoryStrategyFactory {
    /**
     * Each call builds a fresh workflow bound to the given accessory.
     */
    fun create(accessory: AbstractPaymentAccessory): OfflineAccessoryUpdateCheckWorkflow
}
