/*
 * Creates an AccessoryUpdateCheckWorkflow for a given whitelist provider and payment accessory.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

internal interface AccessoryUpdateCheckWorkflowFactory {
    fun create(operator: AbstractWhitelistProvider, accessory: AbstractPaymentAccessory): AccessoryUpdateCheckWorkflow
}
